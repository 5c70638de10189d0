#!/bin/bash
# The project's own: adapted from the proven recipe in ../shared/build-sample.
# AAR classes + Android resources for a Maven/Robolectric build. Run by exec-maven-plugin at
# generate-sources, after maven-dependency-plugin copied every AAR (transitive too) to target/aars/.
set -euo pipefail
# packages of the app's own code that read their own R (besides the manifest's): one resource set for all
EXTRA_PKGS=($(grep -v '^#' build/r-packages.txt))
T=target; AARS=$T/aars; GEN=$T/generated-sources/r
mkdir -p "$GEN" $T/classes $T/test-classes/com/android/tools
S=(); P=()
for pkg in "${EXTRA_PKGS[@]}"; do [ -f "src/main/java/${pkg//.//}/R.java" ] || P+=("$pkg"); done
for aar in $AARS/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$aar" -d "$d"
    # aapt v1 lacks two aapt2 forms: <attr format=".." name="android:x"/> inside a styleable, and <id name=".."/>
    [ -d "$d/res" ] && find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/<id name=/<item type="id" name=/g' {} +
  fi
  # AAR code on every class path: classes.jar (+ libs/*.jar) unzipped into target/classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  # each AAR's res/ and its package, so that its code finds its own R class
  [ -d "$d/res" ] && S+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -z "$pkg" ] || [ -f "src/main/java/${pkg//.//}/R.java" ] || P+=("$pkg")  # an R.java kept in src wins
done
IN=(src/main/AndroidManifest.xml src/main/res $AARS); A=()
[ -d src/main/assets ] && { IN+=(src/main/assets); A=(-A src/main/assets); }
# re-run aapt only when an input changed: an untouched R.java lets javac skip its work
if [ ! -f $T/resources.ap_ ] || [ -n "$(find "${IN[@]}" -newer $T/resources.ap_ -print -quit)" ]; then
  aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${A[@]}" \
    --extra-packages "$(IFS=:; echo "${P[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$GEN" -F $T/resources.ap_
fi
# Robolectric: binary resources, assets and the manifest all come from this one .ap_
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
