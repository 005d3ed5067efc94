#!/bin/bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths, makes R with Debian's aapt
# and tells Robolectric where the manifest, resources and assets are.
set -e
BASE=$1
TARGET=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AARS=$TARGET/aars
mkdir -p "$AARS" "$TARGET/classes" "$TARGET/test-classes/com/android/tools" "$TARGET/generated-sources/r" "$TARGET/aapt"

packages=com.dalvanix.framework
resdirs=()
unpack() { # $1 = list file, $2 = classes folder
    [ -s "$1" ] || return 0
    { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
        [ -n "$aar" ] || continue
        rel=${aar#*/repository/}
        name=$(echo "$rel" | tr '/' '_')
        dir=$AARS/${name%.aar}
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -q -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
        done
        echo "$dir"
    done
}
main_dirs=$(unpack "$TARGET/aars-main.txt" "$TARGET/classes")
unpack "$TARGET/aars-test.txt" "$TARGET/test-classes" > /dev/null

args=()
for dir in $main_dirs; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done

aapt package -f -m --auto-add-overlay \
    -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
    -S "$BASE/src/main/res" "${args[@]}" \
    -J "$TARGET/generated-sources/r" -F "$TARGET/aapt/resources.ap_" \
    --extra-packages "$packages"
# aapt -A refuses the non-ASCII asset names: the JDK's jar adds the assets to the resource APK, where Robolectric reads them
(cd "$BASE/src/main" && jar uMf "$TARGET/aapt/resources.ap_" assets)

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/aapt/resources.ap_
android_merged_assets=$BASE/src/main/assets
android_custom_package=com.caltatia.ttx
PROPS
