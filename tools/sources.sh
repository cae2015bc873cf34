#!/usr/bin/env bash
# Runs in generate-sources (exec-maven-plugin). Copies src/main/java into target/src, which the build
# compiles, less the files that not-in-build.txt lists (one path a line, relative to src/main/java).
# TRY (from -Dtry=PATH[,PATH...], files or folders) brings listed files in for this one build.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd); t=$base/target; out=$t/src
mkdir -p "$t"
(cd "$base/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) > "$t/all-sources.txt"
grep -v -e '^[[:space:]]*#' -e '^[[:space:]]*$' "$base/not-in-build.txt" | sort -u > "$t/not-in-build.txt" || true
for p in ${TRY//,/ }; do
  p=${p#src/main/java/}; p=${p%/}
  grep -v -x -e "$p" -e "$p/.*" "$t/not-in-build.txt" > "$t/not-in-build.tmp" || true
  mv "$t/not-in-build.tmp" "$t/not-in-build.txt"
done
comm -23 "$t/all-sources.txt" "$t/not-in-build.txt" > "$t/in-build.txt"
rm -rf "$out"; mkdir -p "$out"
(cd "$base/src/main/java" && xargs -r cp --parents -t "$out" < "$t/in-build.txt")
echo "sources: $(wc -l < "$t/in-build.txt") of $(wc -l < "$t/all-sources.txt") files in the build"
