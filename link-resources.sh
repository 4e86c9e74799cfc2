#!/usr/bin/env bash
# Run by Maven (generate-sources) with the build directory: unpacks the AARs that
# maven-dependency-plugin copied to <target>/aar, puts their classes into <target>/classes where
# javac and surefire see them, and links the manifest, res/ and assets of the app and of every
# AAR with Debian's aapt into the R classes (<target>/generated-sources/r) and the resource apk
# (<target>/resources.ap_) that Robolectric loads.
set -euo pipefail
target=$1
main=$(dirname "$0")/src/main
res_dirs=()
packages=()
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar-unpacked"
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt1 takes no <id name="x"/> in values; <item type="id"/> says the same.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +
        res_dirs+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay \
    -M "$main/AndroidManifest.xml" -S "$main/res" "${res_dirs[@]}" -A "$main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
