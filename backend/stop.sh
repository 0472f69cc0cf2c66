#!/usr/bin/env bash
# Stops the Parse Server and PostgreSQL that backend/start.sh started.
cd "$(dirname "$0")"
data=$PWD/data
if [[ -f $data/parse-server.pid ]]; then
  kill "$(cat "$data/parse-server.pid")" 2>/dev/null
  rm -f "$data/parse-server.pid"
fi
if [[ -f $data/pg/PG_VERSION ]]; then
  runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl stop -D "$data/pg" -m fast >/dev/null 2>&1
fi
echo "backend stopped"
