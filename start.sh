#!/usr/bin/env bash
# Installs what is missing, starts the backend and runs the launcher activity under Robolectric,
# printing its first screen; the backend is stopped when the launch ends.
cd "$(dirname "$0")"
bash test.sh -q -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v WARN
