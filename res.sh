#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied every AAR to target/aar/.
# 1) unzip each AAR; its classes.jar (+ libs/*.jar) is unpacked into target/classes, which is on the
#    Kotlin/javac compile classpath and the surefire classpath (Kotlin itself writes to target/kotlin-classes).
# 2) aapt (v1): app res first, AAR res as overlays -> target/resources.ap_, plus R.java for the app
#    and for every AAR package that has resources (R.txt not empty).
# 3) com/android/tools/test_config.properties, read by Robolectric's binary-resources mode.
set -e
T=$PWD/target
A=$PWD/src/main/assets; [ -d "$A" ] || A=$T/assets
mkdir -p "$T/classes" "$T/generated-sources/r" "$A" "$T/test-classes/com/android/tools"
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi; }
S= P=
for a in "$T"/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; x "$a" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$T/classes"; done
  [ -d "$d/res" ] && S="$S -S $d/res"
  [ -s "$d/R.txt" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
done
# aapt v1 does not know aapt2's <id name="x"/> shorthand (lifecycle, savedstate AARs use it)
find "$T"/aar/*/res -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "com.jalsania.android.qrcode.scanner$P" \
  -A "$A" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$A
android_resource_apk=$T/resources.ap_
android_custom_package=com.ralrino.alx
EOF
