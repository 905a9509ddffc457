#!/usr/bin/env python3
"""Dev helper: finds the sources that don't compile yet (repeating javac until the rest compiles
cleanly) and writes them into pom.xml between the EXCLUDES markers, so that the build leaves them out.
Needs one `mvn -o -DskipTests generate-sources` first. usage: tools/update-excludes.py"""
import os, re, subprocess, tempfile
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
if not os.path.exists('target/classpath.txt'):
    subprocess.run(['mvn', '-B', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=target/classpath.txt'], check=True)
cp = 'target/classes:' + open('target/classpath.txt').read().strip()
def sources(d):
    return [os.path.join(r, f) for r, _, fs in os.walk(d) for f in fs if f.endswith('.java')]
app = sorted(sources('src/main/java'))
always = sources('target/generated-sources/aapt') + sources('stubs/java')
out = tempfile.mkdtemp()
excluded = set()
while True:
    todo = [f for f in app if f not in excluded]
    with open(out + '/srcs', 'w') as fh: fh.write('\n'.join(todo + always))
    r = subprocess.run(['javac', '-nowarn', '-proc:none', '-encoding', 'UTF-8', '--release', '17', '-Xmaxerrs', '100000',
                        '-XDshould-stop.ifError=FLOW', '-d', out + '/classes', '-cp', cp, '@' + out + '/srcs'],
                       capture_output=True, text=True)
    bad = {m for m in re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M)}
    if not bad: break
    bad_app = {b for b in bad if b in app}
    if not bad_app:
        print(r.stderr); raise SystemExit('errors outside src/main/java')
    excluded |= bad_app
lines = ''.join(f'            <exclude>{f[len("src/main/java/"):]}</exclude>\n' for f in sorted(excluded))
pom = open('pom.xml').read()
pom = re.sub(r'(<!-- EXCLUDES-START -->\n).*?(\s*<!-- EXCLUDES-END -->)', lambda m: m.group(1) + lines.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(f'{len(excluded)} of {len(app)} sources left out')
