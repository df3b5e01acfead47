#!/usr/bin/env bash
# Unpacks the AARs copied to target/aar: their classes into target/classes, their res for aapt; then aapt makes R and the resource apk.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; rm -rf $t/aar-res $t/generated-sources/r; mkdir -p $t/classes $t/aar-res $t/generated-sources/r
pk=""; res=""
for f in $t/aar/*.aar; do
  n=$(basename "$f" .aar)
  unzip -q -o -p "$f" classes.jar > $t/aar/$n.jar 2>/dev/null && (cd $t/classes && unzip -q -o ../aar/$n.jar -x 'META-INF/*' || [ $? = 11 ])
  if unzip -l "$f" 'res/*' >/dev/null 2>&1; then
    unzip -q -o "$f" 'res/*' -d $t/aar-res/$n; res="$res -S $t/aar-res/$n/res"
    pk="$pk:$(unzip -p "$f" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)"
  fi
done
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res --auto-add-overlay --extra-packages "${pk#:}" -I /usr/share/android-framework-res/framework-res.apk -F $t/app.ap_
