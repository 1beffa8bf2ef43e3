#!/usr/bin/env bash
# Called by Maven (pom.xml). "main": unpacks each AAR that target/aar-files holds, puts its class
# jars into target/classes and runs aapt over the app's res and the AARs' res and assets, which
# gives R (target/generated-sources/r) and the resource apk Robolectric loads. "test": puts the
# test AARs' class jars into target/test-classes and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target

unpack() { # $1: folder of .aar files, $2: where their classes go
    local aar dir jar
    for aar in "$1"/*.aar; do
        dir=${1%-files}/$(basename "$aar" .aar)
        mkdir -p "$dir" "$2"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            # exit code 11: the jar holds nothing but META-INF
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
        done
    done
}

if [ "${1:-main}" = test ]; then
    unpack "$target/test-aar-files" "$target/test-classes"
    mkdir -p "$target/test-classes/com/android/tools"
    cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=pl.weldevo.alarmclock
PROPS
    exit 0
fi

unpack "$target/aar-files" "$target/classes"
args=() packages=()
for dir in "$target"/aar/*/; do
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    [ -d "$dir/assets" ] && args+=(-A "$dir/assets")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${args[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
