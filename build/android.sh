#!/usr/bin/env bash
# Android steps of the Maven build: unpacks the AARs that maven-dependency-plugin copied, puts their
# classes where javac and the tests see them, makes R with Debian's aapt, writes Robolectric's
# test_config.properties and builds the terminal stand-in (stubs/) as libAclasArmPos.so.
# Usage: android.sh <build directory> <java home>
set -euo pipefail
out=$1
java_home=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/native" \
    "$out/test-classes/com/android/tools" "$out/aclas-device" "$out/android-data"

res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
        # Debian's aapt rejects <id name="x"/>.
        [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# Robolectric's own AARs (androidx.test) hold classes only, for the tests.
for aar in "$out"/test-aars/*.aar; do
    unzip -q -o -p "$aar" classes.jar > "$out/test-aar-classes.jar"
    unzip -q -o "$out/test-aar-classes.jar" -d "$out/test-classes" -x 'META-INF/*'
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
    "${res_args[@]}" -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" \
    -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.aldatro.iiot.pos_aoax_offline
EOF

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$out/native/libAclasArmPos.so" "$root"/stubs/*.c
