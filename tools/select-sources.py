#!/usr/bin/env python3
"""Copies the sources that the build compiles into target/src-included.

  whole    (default) every file of src/main/java and stubs/java
  include  only the files matched by a pattern of build/include.txt (used while the tree came in by parts)
In both, files matched by build/exclude.txt stay out (repeats of a class compiled elsewhere). The stand-ins of
stubs/java go by the same patterns (their paths below stubs/java), and are all in with 'whole'. Patterns are paths below src/main/java: 'a/b/' is the files directly in a/b, 'a/b/**' all files below
a/b, anything else an fnmatch pattern ('*' also matches '/'). Blank lines and '#' comments are skipped.
"""
import fnmatch, os, shutil, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC, STUBS = os.path.join(ROOT, 'src/main/java'), os.path.join(ROOT, 'stubs/java')
OUT = os.path.join(ROOT, 'target/src-included')


def patterns(name):
    path = os.path.join(ROOT, 'build', name)
    if not os.path.exists(path):
        return []
    with open(path) as f:
        return [l.split('#')[0].strip() for l in f if l.split('#')[0].strip()]


def match(rel, pattern):
    if pattern.endswith('/**'):
        return rel.startswith(pattern[:-2])
    if pattern.endswith('/'):
        return os.path.dirname(rel) == pattern[:-1]
    return fnmatch.fnmatchcase(rel, pattern)


def files(top):
    for d, _, names in os.walk(top):
        for n in names:
            if n.endswith(('.java', '.kt')):
                yield os.path.relpath(os.path.join(d, n), top)


def main():
    mode = sys.argv[1] if len(sys.argv) > 1 else 'whole'
    inc, exc = patterns('include.txt'), patterns('exclude.txt')
    chosen = {}
    for rel in files(SRC):
        if any(match(rel, p) for p in exc):
            continue
        if mode == 'whole' or any(match(rel, p) for p in inc):
            chosen[rel] = os.path.join(SRC, rel)
    if os.path.isdir(STUBS):
        for rel in files(STUBS):
            if mode == 'whole' or any(match(rel, p) for p in inc):
                chosen[rel] = os.path.join(STUBS, rel)
    for rel in list(files(OUT)) if os.path.isdir(OUT) else []:
        if rel not in chosen:
            os.remove(os.path.join(OUT, rel))
    for rel, src in chosen.items():
        dst = os.path.join(OUT, rel)
        if not os.path.exists(dst) or os.path.getmtime(dst) != os.path.getmtime(src) \
                or os.path.getsize(dst) != os.path.getsize(src):
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(src, dst)
    print(f'select-sources: {len(chosen)} files ({mode})')


main()
