#!/usr/bin/env bash
# Starts the app under Robolectric (its host) against the stand-in backend in stubs/ and prints
# what its screens show: the login screen, then Home after the seeded user logs in.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
