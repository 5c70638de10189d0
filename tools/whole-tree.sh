#!/bin/bash
# Compiles the whole tree (less build/exclude.txt) and prints the compile errors counted per package.
# kotlinc runs before javac, so Java errors show once the Kotlin side compiles. Full log: target/whole-tree.log
set -uo pipefail
cd "$(dirname "$0")/.."
mvn -B -o compile -Pwhole > target/whole-tree.log 2>&1
python3 - <<'PY'
import collections, re
count, kinds = collections.Counter(), collections.Counter()
for line in open('target/whole-tree.log', errors='replace'):
    m = re.search(r'^\[ERROR\] \S*?/target/src-included/(\S+?)/[^/]+\.(kt|java)[:\[]', line)
    if m:
        count[m.group(1).replace('/', '.')] += 1
        kinds[m.group(2)] += 1
for pkg, n in sorted(count.items(), key=lambda kv: -kv[1]):
    print(f'{n:7d}  {pkg}')
print(f'total: {sum(count.values())} errors in {len(count)} packages {dict(kinds)}')
PY
