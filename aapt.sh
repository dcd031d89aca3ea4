#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
# classes into target/classes, and links the app's res over theirs with Debian's aapt into
# target/resources.ap_ (Robolectric's resource apk) and the libraries' R classes in target/r.
set -e
cd target
rm -rf r aar/x && mkdir -p r aar/x classes
res=() packages=()
for aar in aar/*.aar; do
  dir=aar/x/$(basename "$aar" .aar)
  mkdir -p "$dir" && (cd "$dir" && jar xf "../../../$aar")
  [ -f "$dir/classes.jar" ] && (cd classes && jar xf "../$dir/classes.jar")
  if [ -d "$dir/res" ]; then
    [ -f "$dir/res/values/values.xml" ] && sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' "$dir/res/values/values.xml"
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm -r r/ir   # the app's own R is src/main/java/ir/sylalor/naaranj1/R.java
