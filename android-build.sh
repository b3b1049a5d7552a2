#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources:
#  1. unpacks the AARs that maven-dependency-plugin copied: their classes go to target/classes
#     (Robolectric's androidx.test AARs to target/test-classes), their res to aapt;
#  2. makes R for the app and every library package (shared ids) and the resource apk with
#     Debian's aapt against Debian's framework-res.apk;
#  3. builds the JNI library libSidPlayer.so over Debian's libsidplayfp, and libc++_shared.so,
#     which stands in for the NDK's C++ runtime by loading the one libSidPlayer.so really uses.
# Usage: android-build.sh <target dir> <java home>
set -euo pipefail
target=$1
java_home=$2
base=$(cd "$(dirname "$0")" && pwd)

unpack() { # <folder of AARs> <where their classes go> <where they are unpacked>
    mkdir -p "$2"
    rm -rf "$3"
    for aar in "$1"/*.aar; do
        [ -f "$aar" ] || continue
        out="$3/$(basename "$aar" .aar)"
        mkdir -p "$out"
        unzip -q -o "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        # aapt 1 takes no short <id name="x"/> in values XML
        find "$out" -path '*/res/values*' -name '*.xml' \
            -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    done
}

unpack "$target/aars" "$target/classes" "$target/aar/main"
unpack "$target/test-aars" "$target/test-classes" "$target/aar/test"

res=()
packages=()
for dir in $(find "$target/aar/main" -mindepth 1 -maxdepth 1 -type d | sort); do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$target/generated-sources/r"
rm -f "$target/resources.ap_"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" 2>&1 | grep -v 'ResourceType' || true
[ -f "$target/resources.ap_" ]

mkdir -p "$target/native"
g++ -std=c++17 -O2 -fPIC -shared \
    -I"$java_home/include" -I"$java_home/include/linux" \
    "$base/src/main/cpp/SidPlayer.cpp" -o "$target/native/libSidPlayer.so" \
    -lsidplayfp -Wl,--no-undefined
g++ -shared -fPIC -x c++ /dev/null -o "$target/native/libc++_shared.so" -Wl,--no-as-needed -lstdc++
