#!/usr/bin/env bash
# Makes the AARs usable by a plain Maven build and compiles the Android resources.
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has
# copied every AAR dependency to target/aars/<scope>/<groupId>.<artifactId>.aar.
#
#  1. compile-scope AARs: classes.jar (+ libs/*.jar) unpacked into target/classes,
#     so they are on the compile and the test class path;
#     test-scope AARs (androidx.test:monitor, ...): into target/test-aar-classes,
#     which surefire adds with additionalClasspathElements.
#  2. aapt (Debian package `aapt`) links src/main/res with every AAR's res/ into
#     target/android/resources.ap_ and writes R.java (final ids) for the app package
#     and for each AAR package whose classes use their own R.
set -euo pipefail

BASE=${1:?usage: android-resources.sh BASEDIR BUILDDIR}
OUT=${2:?usage: android-resources.sh BASEDIR BUILDDIR}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install -y android-framework-res" >&2; exit 1; }

EXPLODED=$OUT/aars-exploded
GEN=$OUT/generated-sources/r
rm -rf "$EXPLODED" "$GEN" "$OUT/test-aar-classes"
mkdir -p "$EXPLODED" "$GEN" "$OUT/classes" "$OUT/test-aar-classes" "$OUT/android"

res_args=()
packages=()
for scope in compile test; do
  [ $scope = compile ] && dest=$OUT/classes || dest=$OUT/test-aar-classes
  for aar in "$OUT/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$EXPLODED/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
    if [ $scope = compile ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # the library needs an R class of its own if its code refers to <package>/R$...
    if [ $scope = compile ] && [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] &&
       unzip -p "$dir/classes.jar" | grep -a -c "${pkg//.//}/R\\$" >/dev/null; then
      packages+=("$pkg")
    fi
  done
done

# EmojiPaser imports the R class of com.dalroZo.elevatorMaintainv2
packages+=(com.dalroZo.elevatorMaintainv2)
extra=$(IFS=:; echo "${packages[*]}")
echo "aapt --extra-packages $extra"
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

start=$(date +%s%N)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$OUT/android/resources.ap_"
echo "aapt took $(( ($(date +%s%N) - start) / 1000000 )) ms"
