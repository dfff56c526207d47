#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the Android libraries (aar files that Maven
# copied to <target>/aar-files), puts their classes on the compile and test class paths, and lets
# aapt build R (for the app and for each library package) and the resource apk Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
target=${1:-target}
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aars" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/classes" "$target/aar-test-classes" "$target/generated-sources/r"

res_args=(-S src/main/res)
packages=()
for aar in "$target"/aar-files/*.aar; do
    dir="$target/aars/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

# Test-only libraries (androidx.test) need their classes, not their resources; they are kept apart
# from the project's test classes, where surefire would look for tests among them.
for aar in "$target"/aar-files-test/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aars-test/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/aar-test-classes"
    fi
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -A src/main/assets \
    "${res_args[@]}" \
    -I "$framework" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
