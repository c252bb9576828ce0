#!/usr/bin/env bash
# Called by the pom in generate-sources: usage build/aars.sh TARGET_DIR R_OUTPUT_DIR
# Maven leaves AAR classes off the class path: each AAR copied into TARGET/aar/<scope> is unpacked,
# its classes go into TARGET/classes (test-only AARs into TARGET/test-classes), and its res/ joins
# the app's in Debian's aapt, which writes TARGET/resources.ap_ (read by Robolectric) and the
# libraries' R classes. The app keeps its own R.java, so aapt's copy of it is dropped.
set -euo pipefail
target=$1
r_out=$2
resources=(-S src/main/res)
packages=()
for scope in compile runtime test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ "$scope" != test ] && [ -d "$dir/res" ]; then
      # aapt v1 doesn't know <id name="x"/>; <item type="id" name="x"/> means the same.
      find "$dir/res" -name '*.xml' -path '*/values*' -exec \
        sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
      resources+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
rm -rf "$r_out"
mkdir -p "$r_out"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$r_out" -F "$target/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm "$r_out/com/pelreto/wlcaviapp/R.java"
