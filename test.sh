#!/usr/bin/env bash
# Builds the app and runs its tests against the backend: installs Debian's aapt and
# android-framework-res where missing, starts the backend (backend/start.sh installs PostgreSQL and
# the npm packages where missing), runs `mvn test` and stops the backend again.
set -euo pipefail
cd "$(dirname "$0")"
missing=()
command -v aapt >/dev/null || missing+=(aapt)
[[ -f /usr/share/android-framework-res/framework-res.apk ]] || missing+=(android-framework-res)
if ((${#missing[@]})); then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi
trap 'bash backend/stop.sh' EXIT
bash backend/start.sh
mvn -B test "$@"
