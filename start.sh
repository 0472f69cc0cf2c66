#!/usr/bin/env bash
# Starts the backend and runs the launcher activity under Robolectric, printing its first screen.
# The backend keeps running; stop it with backend/stop.sh.
set -euo pipefail
cd "$(dirname "$0")"
bash backend/start.sh
mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v WARN
