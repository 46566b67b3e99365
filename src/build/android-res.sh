#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (main scope into target/classes, test scope into
# target/test-classes), then compiles the app's res/ with each AAR's res/ by aapt 1 into target/resources.ap_
# and the R classes in target/generated-sources/r.
# Arguments: the framework-res.apk to link against, the app's extra R packages (colon separated).
set -euo pipefail
framework=$1
extra=$2
t=target
mkdir -p "$t/classes" "$t/test-classes" "$t/aar" "$t/generated-sources/r"
res_args=()
for scope in main test; do
    out=$t/classes
    [ "$scope" = test ] && out=$t/test-classes
    for aar in "$t/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        # the test scope's copy lists the main AARs too
        [ "$scope" = test ] && [ -e "$t/aars/main/$name.aar" ] && continue
        dir=$t/aar/$name
        if [ ! -e "$dir/.done" ]; then
            rm -rf "$dir" && mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
            done
            # aapt 1 rejects <id name=".."/> in values: write it as <item type="id" name=".."/>
            if [ -d "$dir/res" ]; then
                find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
            fi
            touch "$dir/.done"
        fi
        if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
            extra="$extra:$pkg"
        fi
    done
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -J "$t/generated-sources/r" -F "$t/resources.ap_"
