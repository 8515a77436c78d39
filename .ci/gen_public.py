#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (pins every resource res/ provides to its R.java id) and ids.xml."""
import os, re, sys, glob
root = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
rjava = open(os.path.join(root, 'src/main/java/com/BRADALOR/tpMobile/R.java')).read()
R = {}
for m in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
    t = m.group(1)
    if t == 'styleable':
        continue
    for f in re.finditer(r'public static final int (\w+) = (-?\d+);', m.group(2)):
        R.setdefault(t, {})[f.group(1)] = int(f.group(2))
res = os.path.join(root, 'src/main/res')
have = {}
for d in os.listdir(res):
    base = d.split('-')[0]
    if base in ('drawable', 'layout', 'anim', 'mipmap', 'xml', 'raw', 'color') and d.startswith(base):
        if base == 'color' and not os.path.isdir(os.path.join(res, d)):
            continue
        for f in os.listdir(os.path.join(res, d)):
            name = f.split('.')[0]
            have.setdefault(base, set()).add(name)
for f in glob.glob(os.path.join(res, 'values/*.xml')):
    if os.path.basename(f) in ('public.xml', 'ids.xml'):
        continue
    txt = open(f).read()
    for m in re.finditer(r'<(string|plurals|color|dimen|style|attr|string-array|integer|bool)\s[^>]*?name="([^"]+)"', txt):
        t = {'string-array': 'array'}.get(m.group(1), m.group(1))
        have.setdefault(t, set()).add(m.group(2).replace('.', '_'))
    for m in re.finditer(r'<item\s[^>]*type="(\w+)"[^>]*name="([^"]+)"|<item\s[^>]*name="([^"]+)"[^>]*type="(\w+)"', txt):
        t, n = (m.group(1), m.group(2)) if m.group(1) else (m.group(4), m.group(3))
        have.setdefault(t, set()).add(n)
# every id of R.java is declared in ids.xml
have['id'] = set(R.get('id', {}))
styles = {}
for f in glob.glob(os.path.join(res, 'values/*.xml')):
    for m in re.finditer(r'<style\s[^>]*?name="([^"]+)"', open(f).read()):
        styles[m.group(1).replace('.', '_')] = m.group(1)
out = ['<?xml version="1.0" encoding="utf-8"?>', '<!-- Generated: pins each provided resource to its id in R.java. -->', '<resources>']
for t in R:
    for name, val in sorted(R[t].items(), key=lambda kv: kv[1]):
        if name in have.get(t, ()):
            n = styles.get(name, name) if t == 'style' else name
            out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (t, n, val & 0xffffffff))
out.append('</resources>')
open(os.path.join(res, 'values/public.xml'), 'w').write('\n'.join(out) + '\n')
ids = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
ids += ['    <item type="id" name="%s"/>' % n for n, v in sorted(R['id'].items(), key=lambda kv: kv[1])]
ids.append('</resources>')
open(os.path.join(res, 'values/ids.xml'), 'w').write('\n'.join(ids) + '\n')
missing = {t: sorted(set(have.get(t, ())) - set(R.get(t, {}))) for t in have}
print('pinned:', {t: len(set(R.get(t, {})) & have.get(t, set())) for t in R})
