#!/usr/bin/env bash
# Builds the app and runs its tests. The paired host's stand-in must have a private IPv4 address
# (the app refuses public ones), so the tests run inside a network namespace of their own, where
# 10.77.0.1 is a loopback address of this machine and nothing else is reachable. A first pass
# outside fetches every Maven artifact (the namespace has no network); the second runs offline.
# Extra arguments go to the second Maven run (for example -Dtest=AppStart).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=ApplicationStartTest -Dsurefire.failIfNoSpecifiedTests=false
exec unshare -rn bash -c 'ip link set lo up && ip addr add 10.77.0.1/32 dev lo && exec mvn -B -o test "$@"' netns "$@"
