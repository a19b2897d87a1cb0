#!/usr/bin/env bash
# Starts the app: the loopback stand-in from stubs/, then MainActivity under Robolectric, pointed at it,
# then plays SCRIPT (one step a line: key NAME [long] | type TEXT | wait MS | http METHOD PATH [BODY], where {code}
# stands for the sign-in code on screen), printing the screen's texts after each step (▶ marks focus) and the Watch
# Next programs written since the last step, and writing a screenshot per step to OUTDIR.
#   ./run.sh SCRIPT OUTDIR [view VIDEO_ID | search QUERY]
set -euo pipefail
cd "$(dirname "$0")"
script=$(realpath "${1:-/dev/null}"); out=$(realpath -m "${2:-target/run}")
extra=()
case "${3:-}" in
  view) extra+=("-Dapp.view=$4") ;;
  search) extra+=("-Dapp.search=$4") ;;
esac
exec mvn -q -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dapp.script="$script" -Dapp.out="$out" "${extra[@]}"
