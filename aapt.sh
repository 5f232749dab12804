#!/bin/sh
# Unpacks each AAR that Maven resolved (target/aars.txt), puts its classes into target/classes and
# compiles the app's resources with theirs: R sources into target/generated-sources/r, the
# resource table into target/resources.ap_ (Robolectric reads it, see test_config.properties).
set -e
out=target/aar
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/generated-sources/r
res=""
pkgs=""
for aar in $(tr ':' ' ' < target/aars.txt); do
  dir="$out/$(basename "$aar" .aar)"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then
    (cd target/classes && jar xf "../../$dir/classes.jar")
  fi
  if [ -d "$dir/res" ]; then
    # aapt 10 knows <item type="id" name=.../>, not the newer <id name=.../>.
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
    res="$res -S $dir/res"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  pkgs="$pkgs${pkgs:+:}$pkg"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$pkgs" -F target/resources.ap_
