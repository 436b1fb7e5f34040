#!/usr/bin/env python3
"""Checks that every R.<type>.<name> the app code uses exists in the R classes aapt generated.

usage: build/check-r-names.py [SRC_DIR] [R_DIR]
  SRC_DIR defaults to src/main/java, R_DIR to target/generated-sources/aapt.
Prints the names that are used but not generated and exits 1 if there are any.
android.R is the framework's and is not checked here.
"""
import os
import re
import sys

src = sys.argv[1] if len(sys.argv) > 1 else 'src/main/java'
rdir = sys.argv[2] if len(sys.argv) > 2 else 'target/generated-sources/aapt'

generated = {}  # package -> {(type, name)}


def load_r(pkg):
    if pkg not in generated:
        path = os.path.join(rdir, *pkg.split('.'), 'R.java')
        names = set()
        if os.path.isfile(path):
            cls = None
            for line in open(path, encoding='utf-8'):
                m = re.match(r'\s*public static final class (\w+)', line)
                if m:
                    cls = m.group(1)
                    continue
                m = re.match(r'\s*public static final int(?:\[\])? (\w+)\s*=', line)
                if m and cls:
                    names.add((cls, m.group(1)))
        generated[pkg] = names if os.path.isfile(path) else None
    return generated[pkg]


USE = re.compile(r'(?<![\w.])((?:[a-z_][\w]*\.)*)R\.(\w+)\.(\w+)')
used, missing = 0, {}
for root, _, files in os.walk(src):
    for f in files:
        if not (f.endswith('.kt') or f.endswith('.java')):
            continue
        path = os.path.join(root, f)
        text = open(path, encoding='utf-8').read()
        text_nc = re.sub(r'//[^\n]*|/\*.*?\*/', '', text, flags=re.S)
        pkg_m = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
        own = pkg_m.group(1) if pkg_m else ''
        imp = re.search(r'^\s*import\s+([\w.]+)\.R\s*;?\s*$', text, re.M)
        default_r = imp.group(1) if imp else own
        for m in USE.finditer(text_nc):
            qual = m.group(1).rstrip('.')
            pkg = qual if qual else default_r
            if pkg == 'android':
                continue
            kind, name = m.group(2), m.group(3)
            used += 1
            names = load_r(pkg)
            if names is None:
                missing.setdefault('%s.R (no such R class)' % pkg, set()).add(
                    '%s.%s  (%s)' % (kind, name, os.path.relpath(path, src)))
            elif (kind, name) not in names:
                missing.setdefault('%s.R' % pkg, set()).add(
                    '%s.%s  (%s)' % (kind, name, os.path.relpath(path, src)))

print('R references checked: %d; R classes: %s' % (used, ', '.join(sorted(p for p, n in generated.items() if n is not None))))
for pkg, items in sorted(missing.items()):
    print('MISSING in %s:' % pkg)
    for i in sorted(items):
        print('   ', i)
sys.exit(1 if missing else 0)
