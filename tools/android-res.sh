#!/usr/bin/env bash
# Called by Maven in generate-sources: unpacks the AARs copied to target/aar into target/classes
# (so every compile and test classpath sees them), compiles the app's and the AARs' resources with
# Debian's aapt into the R classes and target/resources.ap_, and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

# A stale target/classes would hold the last build's generated classes: start clean every time.
rm -rf "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/classes" "$target/aar-unpacked" "$target/generated-sources/r"

res_dirs=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar-unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1: no <id name=.../> shorthand, no format on android: attrs inside styleables.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr $1#g;' \
            -e 's#<attr (name="android:[^"]*") format="[^"]*"#<attr $1#g' {} +
        res_dirs+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$pkg" ] && [ -f "$dir/classes.jar" ] \
        && unzip -p "$dir/classes.jar" | grep -ac "${pkg//.//}/R\\$" >/dev/null; then
        packages+=("$pkg")
    fi
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
    -I "$framework" -J "$target/generated-sources/r" "${extra[@]}" -F "$target/resources.ap_"
# The generated javadoc only slows the compilers down.
find "$target/generated-sources/r" -name R.java -exec perl -0pi -e 's#/\*.*?\*/##gs' {} +

config=$target/generated-test-resources/robolectric/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.rideguidevip.driver
PROPS
