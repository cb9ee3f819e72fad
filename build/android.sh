#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun-plugin at generate-sources):
# unpacks the AARs onto the class path, rewrites what aapt v1 and kotlinc cannot read,
# runs aapt over the app's and the libraries' resources (R classes + the resource APK
# Robolectric loads) and compiles the R classes on their own.
set -euo pipefail
target=$1
base=${2:-$(cd "$target/.." && pwd)}
aar=$target/aar
classes=$target/classes
gen=$target/generated-sources/r
stamp=$target/aar/.stamp
mkdir -p "$aar" "$classes" "$target/test-classes"

unpack_jar() { # jar dir: classes and Kotlin module files, no other META-INF
  unzip -q -o "$1" -x 'META-INF/*' -d "$2"
  unzip -q -o "$1" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || true
}

if [ ! -f "$stamp" ] || [ -n "$(find "$base/pom.xml" "$base/build" -newer "$stamp")" ]; then
  rm -rf "$aar"; mkdir -p "$aar"
  # Libraries built against the old support library and never jetified.
  rules=$target/jetify.rules
  cat > "$rules" <<'RULES'
rule android.support.annotation.** androidx.annotation.@1
rule android.support.design.widget.AppBarLayout** com.google.android.material.appbar.AppBarLayout@1
rule android.support.design.widget.CoordinatorLayout** androidx.coordinatorlayout.widget.CoordinatorLayout@1
rule android.support.v4.content.ContextCompat** androidx.core.content.ContextCompat@1
rule android.support.v4.view.NestedScrolling** androidx.core.view.NestedScrolling@1
rule android.support.v4.view.ScrollingView** androidx.core.view.ScrollingView@1
rule android.support.v4.view.ViewCompat** androidx.core.view.ViewCompat@1
rule android.support.v4.view.ViewPager** androidx.viewpager.widget.ViewPager@1
rule android.support.v4.widget.NestedScrollView** androidx.core.widget.NestedScrollView@1
rule android.support.v7.widget.RecyclerView** androidx.recyclerview.widget.RecyclerView@1
RULES
  for kind in aars test-aars; do
    for f in "$target/$kind"/*.aar; do
      name=$(basename "$f" .aar)
      d=$aar/$kind/$name
      mkdir -p "$d"; unzip -q -o "$f" -d "$d"
      if [ -f "$d/classes.jar" ] && [ "$(unzip -p "$d/classes.jar" | grep -ac 'android/support/')" != 0 ]; then
        java -cp "$target/tools/*" org.pantsbuild.jarjar.Main process "$rules" "$d/classes.jar" "$d/classes-x.jar"
        mv "$d/classes-x.jar" "$d/classes.jar"
      fi
      out=$classes; [ "$kind" = test-aars ] && out=$target/test-classes
      [ -f "$d/classes.jar" ] && unpack_jar "$d/classes.jar" "$out"
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && unpack_jar "$j" "$out"; done
      # aapt v1 rewrites: <id/> tags, format on android: attrs, forward @id refs, percentage dimens
      if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr (format="[^"]*" )?name="(android:[^"]*)"( format="[^"]*")?\s*/>#<attr name="\2"/>#g' \
          -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" name="\1">\2</item>#g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      fi
    done
  done
  touch "$stamp"
fi

# aapt: the app's resources over every library's, one R per package
res_args=(-S "$base/src/main/res")
pkgs=(com.zenlato.app com.android.common.lib com.tencent.qcloud.tim.uikit com.noober.background)
for d in "$aar"/aars/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$p" in androidx.lifecycle.runtime|androidx.swiperefreshlayout|"") continue ;; esac
  [ -s "$d/R.txt" ] && pkgs+=("$p")
done
rm -rf "$gen"; mkdir -p "$gen"
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" "${assets[@]}" -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$target/resources.apk"
find "$gen" -name R.java > "$target/r-sources.txt"
javac -nowarn -encoding UTF-8 -d "$classes" @"$target/r-sources.txt"
