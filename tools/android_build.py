#!/usr/bin/env python3
"""Build step that Maven cannot do alone (called by exec-maven-plugin at generate-sources):
unpack the AARs into target/classes (support-library ones mapped to AndroidX), run Debian's
aapt for R and the resource apk, write Robolectric's test_config.properties, and compile
stubs/native/*.c into JNI libraries under target/native."""
import glob, os, re, shutil, struct, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
CLASSES = os.path.join(TARGET, "classes")
AARX = os.path.join(TARGET, "aar-x")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
SUPPORT_ERA = ("material-calendarview", "permission", "alertdialog")
SUPPORT_MAP = [
    (b"android/support/annotation/", b"androidx/annotation/"),
    (b"android/support/v4/util/SparseArrayCompat", b"androidx/collection/SparseArrayCompat"),
    (b"android/support/v4/view/ViewPager", b"androidx/viewpager/widget/ViewPager"),
    (b"android/support/v4/view/PagerAdapter", b"androidx/viewpager/widget/PagerAdapter"),
    (b"android/support/v4/app/AppOpsManagerCompat", b"androidx/core/app/AppOpsManagerCompat"),
    (b"android/support/v4/app/Fragment", b"androidx/fragment/app/Fragment"),
    (b"android/support/v4/content/ContextCompat", b"androidx/core/content/ContextCompat"),
    (b"android/support/v7/app/AlertDialog", b"androidx/appcompat/app/AlertDialog"),
]


def remap_class(data):
    """Rewrites the Utf8 entries of a class file's constant pool (class names and descriptors)."""
    count = struct.unpack(">H", data[8:10])[0]
    out, pos, i = [data[:10]], 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack(">H", data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in SUPPORT_MAP:
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack(">H", len(text)) + text)
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3,
                    17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out.append(data[pos:pos + size])
            pos += size
            i += 1 if tag in (5, 6) else 0
        i += 1
    out.append(data[pos:])
    return b"".join(out)


def unpack_jar(jar, remap, r_prefix):
    """Unpacks a jar's classes into target/classes; tells whether any of them reads r_prefix."""
    reads_r = False
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if not name.endswith(".class"):
                continue
            data = z.read(name)
            reads_r = reads_r or r_prefix in data
            if remap:
                data = remap_class(data)
            path = os.path.join(CLASSES, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(data)
    return reads_r


def fix_resources(res):
    """aapt 10 refuses some things newer AAR resources do."""
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
        new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        if "/layout" in path:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(AARX, name)
        if not os.path.isdir(out):
            with zipfile.ZipFile(aar) as z:
                z.extractall(out)
            fix_resources(os.path.join(out, "res"))
        with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
            package = re.search(r'package="([^"]+)"', f.read()).group(1)
        r_prefix = (package.replace(".", "/") + "/R$").encode()
        remap = name.startswith(SUPPORT_ERA)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar) and unpack_jar(jar, remap, r_prefix):
                packages.append(package)
        if os.path.isdir(os.path.join(out, "res")) and os.listdir(os.path.join(out, "res")):
            res_dirs.append(os.path.join(out, "res"))
    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M",
           os.path.join(BASE, "src/main/AndroidManifest.xml"), "-S", os.path.join(BASE, "src/main/res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", apk]
    if packages:
        cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    assets = os.path.join(BASE, "src/main/assets")
    with open(config, "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(BASE, "src/main/AndroidManifest.xml"))
        f.write("android_merged_resources=%s\n" % os.path.join(BASE, "src/main/res"))
        f.write("android_merged_assets=%s\n" % assets)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=com.calnovex.pelbenix.fitbrick\n")

    native = os.path.join(TARGET, "native")
    os.makedirs(native, exist_ok=True)
    java_home = os.environ.get("JAVA_HOME") or os.path.dirname(os.path.dirname(
        os.path.realpath(shutil.which("javac"))))
    for c in glob.glob(os.path.join(BASE, "stubs", "native", "*.c")):
        lib = os.path.join(native, "lib%s.so" % os.path.basename(c)[:-2])
        subprocess.run(["gcc", "-shared", "-fPIC", "-O2", "-I", os.path.join(java_home, "include"),
                        "-I", os.path.join(java_home, "include", "linux"), "-o", lib, c, "-lm"], check=True)


if __name__ == "__main__":
    sys.exit(main())
