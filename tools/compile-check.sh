#!/bin/bash
# Dev helper: compiles every source of the tree (no excludes) and prints javac's errors, so that
# several people can see which files still fail. Needs one `mvn -o -DskipTests generate-sources` first.
# usage: tools/compile-check.sh [path-filter-regex]
cd "$(dirname "$0")/.."
OUT=$(mktemp -d)
[ -s target/classpath.txt ] || mvn -B -q -o dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null
find src/main/java target/generated-sources/aapt stubs/java -name '*.java' 2>/dev/null > $OUT/srcs.txt
javac -nowarn -proc:none -encoding UTF-8 --release 17 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW \
  -d $OUT/classes -cp "target/classes:$(cat target/classpath.txt)" @$OUT/srcs.txt > $OUT/errs.txt 2>&1
if [ -n "$1" ]; then
  awk -v re="$1" '/^[^ ].*\.java:[0-9]+: error:/ {show = ($0 ~ re)} show' $OUT/errs.txt
else
  cat $OUT/errs.txt
fi
echo "files with errors: $(grep -oE '^[^ ]+\.java:[0-9]+: error' $OUT/errs.txt | cut -d: -f1 | sort -u | wc -l), errors: $(grep -cE '^[^ ]+\.java:[0-9]+: error' $OUT/errs.txt)"
rm -rf $OUT
