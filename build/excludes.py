#!/usr/bin/env python3
"""Finds the first-commit files that do not compile yet and writes them into the pom's excludes list.

It runs `mvn generate-sources` first (which unpacks the AARs and writes R), then compiles every file of
src/main/java with stubs/ and the generated R, with an empty source path, drops each file that shows an
error, and repeats until the rest compiles; then it replaces the <excludes> list of pom.xml with those
files. `--check` only prints the errors; `--with-written` (see below)."""
import os, re, subprocess, sys, glob

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(base)
subprocess.run(['mvn', '-q', '-B', 'generate-sources', 'dependency:build-classpath', '-Dmdep.outputFile=target/cp.txt',
                '-Dmdep.includeScope=compile'], check=True, stdout=subprocess.DEVNULL)
cp = [p for p in open('target/cp.txt').read().strip().split(':') if not p.endswith('.aar')]
lombok = [p for p in cp if 'lombok' in p]
cp = ':'.join(['target/aar-classes'] + cp)  # not target/classes: it holds this project's classes too
# Files written after the first commit (not moves of its files) must compile, like stubs/
FIRST = 'ab25325393fd5011358f36b8246147ec5708f2de'
git = lambda *a: subprocess.run(['git'] + list(a), capture_output=True, text=True).stdout.split()
written = set(git('diff', '--diff-filter=A', '-M', '--name-only', FIRST, '--', 'src/main/java') +
          git('ls-files', '--others', '--exclude-standard', 'src/main/java'))
main = sorted(f for f in glob.glob('src/main/java/**/*.java', recursive=True) if f not in written)
extra = sorted(list(written) + glob.glob('stubs/src/main/java/**/*.java', recursive=True) +
               glob.glob('target/generated-sources/r/**/*.java', recursive=True))
out = 'target/excludes-check'
os.makedirs(out, exist_ok=True)
err_re = re.compile(r'^(\S+\.java):\d+: error:', re.M)

def compile_(files):
    with open('target/excludes-files.txt', 'w') as f:
        f.write('\n'.join(files))
    r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-source', '17', '-target', '17',
                        '-processorpath', ':'.join(lombok),
                        '-XDshould-stop.ifError=FLOW', '-Xmaxerrs', '1000000', '-sourcepath', 'target/no-sourcepath',
                        '-cp', cp, '-d', out, '@target/excludes-files.txt'], capture_output=True, text=True)
    return r.stdout + r.stderr

# --with-written: a class written ahead of the one of another part that it waits for may be left out too
# (the README names it); by default such a file must compile
excludable = set(main) | ({f for f in written if f.endswith('.java')} if '--with-written' in sys.argv else set())
left_out = set()
while True:
    text = compile_([f for f in main + extra if f not in left_out])
    bad = {os.path.relpath(f) for f in err_re.findall(text)}
    if '--check' in sys.argv:
        print(text)
        sys.exit(0)
    new = {f for f in bad if f in excludable and f not in left_out}
    other = bad - excludable
    if other:
        print('errors outside the first commit\'s files:', *sorted(other), sep='\n  ')
        blocks = re.split(r'\n(?=\S+\.java:\d+: )', text)
        print('\n'.join(b for b in blocks if os.path.relpath(b.split(':')[0]) in other))
        sys.exit(1)
    if not new:
        break
    left_out |= new
    print(len(left_out), 'left out', file=sys.stderr)

# By file: a folder pattern would also drop the generated R, stubs and new files of that package
# ('?' for '$': the compiler plugin's patterns never match a '$')
lines = sorted(os.path.relpath(f, 'src/main/java').replace('$', '?') for f in left_out)
if left_out & written:
    print('written files left out (name them in the README):', *sorted(left_out & written), sep='\n  ')
pom = open('pom.xml').read()
body = ''.join('            <exclude>%s</exclude>\n' % l for l in lines)
pom = re.sub(r'(<excludes>\n).*?(\s*</excludes>)', lambda m: m.group(1) + body.rstrip('\n') + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(len(left_out - written), 'of', len(main), 'first-commit files left out;', len(main) - len(left_out - written), 'compile')
