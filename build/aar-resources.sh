#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied the
# AAR dependencies to target/aar/main (compile/runtime scope) and target/aar/test (test only):
#  1. unzips every AAR and puts its classes into target/classes (main AARs) or
#     target/test-classes (test-only AARs), as Maven puts no AAR on a class path;
#  2. runs aapt once over the app's res/ plus every AAR's res/, writing R.java for the app
#     package and every AAR package, and a resources APK with the manifest, resources and assets;
#  3. writes com/android/tools/test_config.properties, which Robolectric reads.
set -euo pipefail

BASE=$(cd "${1:?usage: aar-resources.sh <project basedir>}" && pwd)
T="$BASE/target"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# package="..." of an AndroidManifest.xml (the attribute may sit on any line of <manifest ...>)
manifest_package() {
  tr '\n\r\t' '   ' < "$1" | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'
}

APP_PACKAGE=$(manifest_package "$MANIFEST")

# unpack_aars <dir with *.aar> <class output dir>; appends to RES_DIRS / PACKAGES
RES_DIRS=()
PACKAGES=()
unpack_aars() {
  local src=$1 classes=$2 aar dir jar pkg
  mkdir -p "$classes"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      if unzip -Z1 "$jar" | grep -q '^META-INF/'; then
        unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
      else
        unzip -q -o "$jar" -d "$classes"
      fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      RES_DIRS+=(-S "$dir/res")
    fi
    pkg=$(manifest_package "$dir/AndroidManifest.xml")
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
  done
  return 0
}

unpack_aars "$T/aar/main" "$T/classes"
MAIN_PACKAGES=("${PACKAGES[@]}")
MAIN_RES_DIRS=("${RES_DIRS[@]}")
unpack_aars "$T/aar/test" "$T/test-classes"   # androidx.test:monitor etc.: classes only

# --extra-packages: every main AAR package, de-duplicated, minus the app's own
EXTRA=$(printf '%s\n' "${MAIN_PACKAGES[@]}" | sort -u | grep -vx "$APP_PACKAGE" | paste -sd: -)

GEN="$T/generated-sources/r"
OUT="$T/aapt"
rm -rf "$GEN" "$OUT"
mkdir -p "$GEN" "$OUT" "$T/tmp"   # tmp: the surefire fork's java.io.tmpdir

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -S "$BASE/src/main/res" "${MAIN_RES_DIRS[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$EXTRA" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"

# Robolectric (DefaultManifestFactory) reads these three keys.
CFG="$T/test-classes/com/android/tools"
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
