#!/bin/sh
# Unpacks the AARs and apklibs that maven-dependency-plugin copied to target/aars: AAR classes into
# the build, androidx.test's into the test build, apklib sources stay for the compiler; then aapt
# makes R and the resource apk.
set -e
cd target
mkdir -p classes test-classes generated-sources/r
res="" pkgs=""
for aar in aars/*.aar aars/*.apklib; do
  dir=${aar%.*}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  case "$aar" in
    aars/androidx.test*) out=test-classes ;;
    *) out=classes ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  [ -d "$dir/res" ] && res="$res -S target/$dir/res"
  if { [ -s "$dir/R.txt" ] || [ -d "$dir/src" ]; } && [ "$out" = classes ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$pkg"
  fi
done
cd ..
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "${pkgs#:}" $assets -F target/app-res.apk
