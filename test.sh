#!/usr/bin/env bash
# Builds the app and runs its tests against the backend: installs what is missing (Debian's aapt,
# android-framework-res, PostgreSQL; the backend's npm packages), starts the backend, runs
# `mvn test` and stops the backend again.
set -euo pipefail
cd "$(dirname "$0")"
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[[ -f /usr/share/android-framework-res/framework-res.apk ]] || missing+=(android-framework-res)
[[ -x /usr/lib/postgresql/15/bin/initdb ]] || missing+=(postgresql-15)
if ((${#missing[@]})); then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi
(cd backend && npm ci --no-audit --no-fund)
trap 'bash backend/stop.sh' EXIT
bash backend/start.sh
mvn -B test "$@"
