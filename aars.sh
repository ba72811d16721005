#!/bin/bash
# Unpacks the .aar dependencies that maven-dependency-plugin copied to target/aars and, for the
# tests, target/test-aars: their classes go to target/classes or target/test-classes, their
# resources to aapt, which writes every R class and the resource apk that Robolectric loads
# (src/test/resources/com/android/tools/test_config.properties).
set -e
cd target
mkdir -p classes test-classes generated-sources/r
res=(-S ../src/main/res)
packages=
for aar in aars/*.aar test-aars/*.aar; do
  dir=aar/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "${aar%aars/*}classes"
  if [ -d "$dir/res" ]; then
    # aapt 1 does not know the <id name="..."/> tag of newer libraries.
    sed -i 's/<id name=/<item type="id" name=/g' "$dir"/res/values/values.xml 2>/dev/null || true
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.apk
