#!/usr/bin/env python3
"""Recomputes README's 'Left out of the build' list: starts with every file of src/main/java included,
compiles, leaves out each file with an error, and repeats until the rest compiles.
Usage: python3 build-tools/recompute-left-out.py [CHECKOUT]   (default: current directory)
Prints the files that left the list and warns about any file that newly joined it (the list must only shrink)."""
import re, subprocess, sys, os
root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
os.chdir(root)
pat_k = re.compile(r'^\[ERROR\] (?:e: )?(?:file://)?' + re.escape(root) + r'/target/filtered-src/(\S+?\.kt):? ?\(?\[?(\d+)[,:] ?(\d+)\)?\]? (.*)$')
pat_j = re.compile(r'^\[ERROR\] ' + re.escape(root) + r'/target/filtered-src/(\S+?\.java):\[(\d+),(\d+)\] (.*)$')
pat_any = re.compile(r'^\[ERROR\] (?:e: )?(?:file://)?' + re.escape(root) + r'/(\S+?\.(?:kt|java))')
def read_readme():
    s = open('README.md').read()
    m = re.search(r'(## Left out of the build\n)(.*?)(\n## |\Z)', s, re.S)
    items = {}
    for line in m.group(2).splitlines():
        mm = re.match(r'- `src/main/java/([^`]*)` — (.*)', line)
        if mm: items[mm.group(1)] = mm.group(2)
    return s, m, items
def write_readme(items):
    s, m, _ = read_readme()
    intro = [l for l in m.group(2).splitlines() if not l.startswith('- `src/')]
    while intro and not intro[-1].strip(): intro.pop()
    body = '\n'.join(intro) + ('\n\n' if intro else '\n') + '\n'.join(f'- `src/main/java/{k}` — {v}' for k, v in sorted(items.items())) + '\n'
    s = s[:m.start(2)] + body + s[m.end(2):]
    open('README.md', 'w').write(s)
_, _, before = read_readme()
items = {}
write_readme(items)
for rnd in range(40):
    r = subprocess.run(['mvn', '-q', '-B', 'compile'], capture_output=True, text=True)
    out = r.stdout + r.stderr
    open(f'target/exclude-loop-{rnd}.log', 'w').write(out)
    lines = out.splitlines()
    new = {}
    other = set()
    for i, line in enumerate(lines):
        m = pat_k.match(line) or pat_j.match(line)
        if m:
            if m.group(1) in items or m.group(1) in new: continue
            msg = m.group(4).strip().replace('`', "'")
            if msg.startswith('cannot find symbol'):
                for k in range(i + 1, min(i + 4, len(lines))):
                    mm = re.search(r'symbol:\s+(.*)', lines[k])
                    if mm: msg += ': ' + mm.group(1).strip(); break
            new[m.group(1)] = 'does not compile yet: ' + msg[:160]
        else:
            mm = pat_any.match(line)
            if mm and '/target/filtered-src/' not in line: other.add(mm.group(1))
    print(f'round {rnd}: rc={r.returncode} newly left out={len(new)} total={len(items)+len(new)}', flush=True)
    if other:
        print('errors outside src/main/java (stubs/, tests) must be fixed by hand:', sorted(other)[:20])
    if not new:
        if r.returncode != 0:
            print('the compile fails with no error in a src/main/java file; see', f'target/exclude-loop-{rnd}.log')
        break
    items.update(new)
    write_readme(items)
gone = sorted(set(before) - set(items)); joined = sorted(set(items) - set(before))
print(f'left the list ({len(gone)}):'); [print('  ', g) for g in gone]
if joined:
    print(f'WARNING: newly left out ({len(joined)}) — these compiled before; the list must only shrink:'); [print('  ', j, '—', items[j]) for j in joined]
