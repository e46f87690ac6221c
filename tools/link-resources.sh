#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): unpacks each AAR that maven-dependency-plugin copied to
# <build dir>/aars (argument 1) (classes into target/classes, res and manifest beside it) and links all resources with Debian's
# aapt, writing R for every package the code names (argument 2) and each AAR's package.
set -euo pipefail
T="$1"
FRAMEWORK=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r src/main/assets
res=()
pk="$2"
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt1 rejects <id name="x"/>: rewrite to <item type="id" name="x"/>
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name=("[^"]*")( */>|></id>)#<item type="id" name=\1/>#g' {} +
    res+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pk="$pk:$p"; fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pk"
# com.obnozo.config.R is hand-written in the first commit; its ids are pinned in res/values/public.xml
rm -rf $T/generated-sources/r/com/obnozo/config
