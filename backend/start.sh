#!/usr/bin/env bash
# Starts the app's backend: PostgreSQL 15 (data in backend/data, git-ignored) and the Parse Server
# on 127.0.0.1:1337/parse. Installs what is missing. Stop both with backend/stop.sh.
set -euo pipefail
cd "$(dirname "$0")"
pg=/usr/lib/postgresql/15/bin
if [[ ! -x $pg/initdb ]]; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq postgresql-15 >/dev/null
fi
[[ -d node_modules ]] || npm ci --no-audit --no-fund
data=$PWD/data
mkdir -p "$data"
chown postgres "$data"
as_pg() { runuser -u postgres -- "$@"; }
if [[ ! -f $data/pg/PG_VERSION ]]; then
  as_pg "$pg/initdb" -D "$data/pg" -U postgres -A trust >/dev/null
fi
as_pg "$pg/pg_ctl" status -D "$data/pg" >/dev/null 2>&1 ||
  as_pg "$pg/pg_ctl" start -w -D "$data/pg" -l "$data/postgres.log" \
    -o "-c listen_addresses=127.0.0.1 -c port=5432 -k $data"
psql=(runuser -u postgres -- psql -h 127.0.0.1 -U postgres -tAc)
[[ $("${psql[@]}" "SELECT 1 FROM pg_roles WHERE rolname = 'wordnsound'") == 1 ]] ||
  "${psql[@]}" "CREATE ROLE wordnsound LOGIN PASSWORD 'wordnsound'"
[[ $("${psql[@]}" "SELECT 1 FROM pg_database WHERE datname = 'wordnsound'") == 1 ]] ||
  "${psql[@]}" "CREATE DATABASE wordnsound OWNER wordnsound"
if ! curl -s -o /dev/null http://127.0.0.1:1337/parse/health; then
  nohup node index.js > "$data/parse-server.log" 2>&1 &
  echo $! > "$data/parse-server.pid"
  for _ in $(seq 60); do
    curl -s http://127.0.0.1:1337/parse/health | grep -q ok && break
    sleep 1
  done
fi
curl -s http://127.0.0.1:1337/parse/health | grep -q ok || { cat "$data/parse-server.log"; exit 1; }
echo "backend: Parse Server on http://127.0.0.1:1337/parse"
