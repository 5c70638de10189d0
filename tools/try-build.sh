#!/bin/bash
# Builds a private copy of the tree with extra include patterns, so that a part can be tried while the main
# tree builds something else:  bash tools/try-build.sh NAME [PATTERN...]
# The copy is /tmp/try-NAME (the work tree, target/ included, without .git); the patterns are added to its
# build/include.txt. GOAL (default: compile; e.g. GOAL=test, or GOAL="test -Dtest=X") is what Maven runs.
set -euo pipefail
name=$1; shift
here=$(cd "$(dirname "$0")/.." && pwd)
dst=/tmp/try-$name
mkdir -p "$dst"
rsync -a --delete --exclude .git --exclude target/src-included "$here/" "$dst/"
for p in "$@"; do echo "$p" >> "$dst/build/include.txt"; done
cd "$dst"
mvn -B -o -q ${GOAL:-compile} 2>&1 | grep -v '^\[0m\[0m$' | tee "$dst/try.log" | tail -${LINES_SHOWN:-200}
