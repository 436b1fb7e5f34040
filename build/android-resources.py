#!/usr/bin/env python3
"""Android resource step of the Maven build (called by maven-antrun-plugin in generate-sources).

Maven downloads AARs but puts none on a class path and has no aapt. This script:
  1. unpacks every AAR that maven-dependency-plugin copied (the main ones into the main class
     output, the test ones, e.g. androidx.test:monitor, into the test class output): classes.jar
     and libs/*.jar;
  2. rewrites the aapt2-era XML in the AARs' res so that aapt v1 accepts it;
  3. runs aapt v1 (Debian package aapt) against the Android framework resources (Debian package
     android-framework-res) over the app's res first, then each AAR's res, writing R.java for the
     app package, the extra app packages and every AAR package that has resources, and
     resources.ap_;
  4. writes com/android/tools/test_config.properties, which tells Robolectric where the manifest,
     the resource apk and the R package are.
"""
import argparse
import os
import re
import shutil
import subprocess
import sys
import zipfile


def unpack_jar_into(jar_bytes_or_path, dest):
    with zipfile.ZipFile(jar_bytes_or_path) as z:
        for info in z.infolist():
            name = info.filename
            if info.is_dir():
                continue
            up = name.upper()
            # keep META-INF/*.kotlin_module (Kotlin finds top-level functions through them)
            if up.startswith('META-INF/') and not name.endswith('.kotlin_module') \
                    and not up.startswith('META-INF/SERVICES/'):
                continue
            target = os.path.join(dest, name)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with z.open(info) as src, open(target, 'wb') as out:
                shutil.copyfileobj(src, out)


def unpack_aar(aar, work, classes_dir):
    name = os.path.basename(aar)[:-len('.aar')]
    dest = os.path.join(work, name)
    shutil.rmtree(dest, ignore_errors=True)
    os.makedirs(dest)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    for jar in [os.path.join(dest, 'classes.jar')] + sorted(
            os.path.join(dest, 'libs', j) for j in
            (os.listdir(os.path.join(dest, 'libs')) if os.path.isdir(os.path.join(dest, 'libs')) else [])
            if j.endswith('.jar')):
        if os.path.isfile(jar):
            unpack_jar_into(jar, classes_dir)
    return dest


STYLEABLE = re.compile(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', re.S)
ATTR_TAG = re.compile(r'<attr\b([^>]*?)(/?)>', re.S)
ATTR_NAME = re.compile(r'\bname="([^"]+)"')


def fix_styleable(m):
    head, body, tail = m.group(1), m.group(2), m.group(3)
    seen = set()

    def fix_attr(a):
        attrs, closed = a.group(1), a.group(2)
        n = ATTR_NAME.search(attrs)
        name = n.group(1) if n else None
        # aapt v1: an attr listed twice in one styleable is an error; keep the first
        if closed and name in seen:
            return ''
        seen.add(name)
        # aapt v1: no format= on android:* attrs inside a styleable (that would define them)
        if name and name.startswith('android:'):
            attrs = re.sub(r'\s+format="[^"]*"', '', attrs)
        return '<attr' + attrs + closed + '>'
    body = ATTR_TAG.sub(fix_attr, body)
    return head + body + tail


def rewrite_xml_for_aapt1(res_dir):
    for root, _, files in os.walk(res_dir):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            with open(p, encoding='utf-8') as fh:
                s = fh.read()
            t = s
            if os.path.basename(root).startswith('values'):
                t = re.sub(r'<id(\s+name=)', r'<item type="id"\1', t)
                t = re.sub(r'<id(\s[^>]*?)>\s*</id>', r'<item type="id"\1/>', t)
                t = t.replace('</id>', '</item>')
                t = STYLEABLE.sub(fix_styleable, t)
            # aapt2 lets a layout refer to an id defined later; aapt v1 needs @+id
            t = re.sub(r'="@id/', '="@+id/', t)
            if t != s:
                with open(p, 'w', encoding='utf-8') as fh:
                    fh.write(t)


def manifest_package(manifest):
    with open(manifest, encoding='utf-8') as fh:
        m = re.search(r'<manifest\b[^>]*?\bpackage="([^"]+)"', fh.read(), re.S)
    return m.group(1) if m else None


def uses_own_r(aar_dir, pkg):
    """True when the AAR's classes read their own R class (so it needs one generated)."""
    needle = (pkg.replace('.', '/') + '/R').encode()
    jar = os.path.join(aar_dir, 'classes.jar')
    if not os.path.isfile(jar):
        return False
    with zipfile.ZipFile(jar) as z:
        for info in z.infolist():
            if info.filename.endswith('.class'):
                data = z.read(info)
                i = data.find(needle)
                while i >= 0:
                    nxt = data[i + len(needle):i + len(needle) + 1]
                    if nxt in (b'$', b';'):
                        return True
                    i = data.find(needle, i + 1)
    return False


def strip_comments(r_dir):
    """aapt v1 writes long javadoc into R.java; without it the sources are a fraction the size."""
    for root, _, files in os.walk(r_dir):
        for f in files:
            if f.endswith('.java'):
                p = os.path.join(root, f)
                with open(p, encoding='utf-8') as fh:
                    s = fh.read()
                s = re.sub(r'/\*.*?\*/\s*', '', s, flags=re.S)
                with open(p, 'w', encoding='utf-8') as fh:
                    fh.write(s)


def inputs_stamp(args):
    parts = [' '.join(sys.argv[1:])]
    for d in (args.aars, args.test_aars):
        if d and os.path.isdir(d):
            for f in sorted(os.listdir(d)):
                st = os.stat(os.path.join(d, f))
                parts.append('%s %d %d' % (f, st.st_size, int(st.st_mtime)))
    for root, dirs, files in os.walk(args.res):
        dirs.sort()
        for f in sorted(files):
            st = os.stat(os.path.join(root, f))
            parts.append('%s %d %d' % (os.path.relpath(os.path.join(root, f), args.res), st.st_size, int(st.st_mtime)))
    st = os.stat(args.manifest)
    parts.append('manifest %d %d' % (st.st_size, int(st.st_mtime)))
    return '\n'.join(parts) + '\n'


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument('--aars', required=True, help='folder of the AARs of the main class path')
    ap.add_argument('--test-aars', help='folder of the AARs of the test class path')
    ap.add_argument('--work', required=True, help='work folder (unpacked AARs, manifest)')
    ap.add_argument('--classes', required=True)
    ap.add_argument('--test-classes', required=True)
    ap.add_argument('--manifest', required=True)
    ap.add_argument('--res', required=True)
    ap.add_argument('--framework', default='/usr/share/android-framework-res/framework-res.apk')
    ap.add_argument('--r-out', required=True, help='folder for the generated R.java files')
    ap.add_argument('--extra-packages', default='', help='more app packages that get an R class')
    ap.add_argument('--application-id', help='value of ${applicationId} in the manifest')
    args = ap.parse_args()

    # up to date? (same AARs, manifest and res as the last run, and its outputs still there)
    stamp_file = os.path.join(args.work, 'inputs.stamp')
    stamp = inputs_stamp(args)
    cfg = os.path.join(args.test_classes, 'com', 'android', 'tools', 'test_config.properties')
    if (os.path.isfile(stamp_file) and open(stamp_file).read() == stamp and os.path.isfile(cfg)
            and os.path.isdir(args.r_out) and os.path.isfile(os.path.join(args.work, 'resources.ap_'))
            and os.path.isfile(os.path.join(args.classes, 'androidx', 'appcompat', 'app', 'AppCompatActivity.class'))):
        print('android-resources: up to date')
        return

    aapt = shutil.which('aapt')
    if not aapt or not os.path.isfile(args.framework):
        sys.exit('android-resources: needs Debian packages aapt and android-framework-res '
                 '(apt-get install -y aapt android-framework-res)')

    os.makedirs(args.classes, exist_ok=True)
    os.makedirs(args.test_classes, exist_ok=True)
    aar_work = os.path.join(args.work, 'aar')
    os.makedirs(aar_work, exist_ok=True)

    res_dirs, packages = [], []
    for aar in sorted(os.listdir(args.aars)) if os.path.isdir(args.aars) else []:
        if not aar.endswith('.aar'):
            continue
        d = unpack_aar(os.path.join(args.aars, aar), aar_work, args.classes)
        res = os.path.join(d, 'res')
        if os.path.isdir(res) and os.listdir(res):
            rewrite_xml_for_aapt1(res)
            res_dirs.append(res)
        pkg = manifest_package(os.path.join(d, 'AndroidManifest.xml'))
        if pkg and pkg not in packages and uses_own_r(d, pkg):
            packages.append(pkg)
    if args.test_aars and os.path.isdir(args.test_aars):
        for aar in sorted(os.listdir(args.test_aars)):
            if aar.endswith('.aar'):
                unpack_aar(os.path.join(args.test_aars, aar), os.path.join(args.work, 'test-aar'),
                           args.test_classes)

    # the manifest as the device would get it: ${applicationId} filled in
    app_pkg = manifest_package(args.manifest)
    with open(args.manifest, encoding='utf-8') as fh:
        manifest_text = fh.read().replace('${applicationId}', args.application_id or app_pkg)
    manifest = os.path.join(args.work, 'AndroidManifest.xml')
    with open(manifest, 'w', encoding='utf-8') as fh:
        fh.write(manifest_text)

    extra = [p for p in args.extra_packages.split(':') if p] + packages
    extra = [p for i, p in enumerate(extra) if p != app_pkg and p not in extra[:i]]
    shutil.rmtree(args.r_out, ignore_errors=True)
    os.makedirs(args.r_out)
    apk = os.path.join(args.work, 'resources.ap_')
    cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest,
           '-I', args.framework, '-S', args.res]
    for r in res_dirs:
        cmd += ['-S', r]
    cmd += ['-J', args.r_out, '--extra-packages', ':'.join(extra), '-F', apk]
    r = subprocess.run(cmd)
    if r.returncode != 0:
        sys.exit('android-resources: aapt failed (%d)' % r.returncode)
    strip_comments(args.r_out)

    cfg_dir = os.path.join(args.test_classes, 'com', 'android', 'tools')
    os.makedirs(cfg_dir, exist_ok=True)
    with open(os.path.join(cfg_dir, 'test_config.properties'), 'w', encoding='utf-8') as fh:
        fh.write('android_merged_manifest=%s\n' % os.path.abspath(manifest))
        fh.write('android_resource_apk=%s\n' % os.path.abspath(apk))
        fh.write('android_custom_package=%s\n' % app_pkg)
    with open(stamp_file, 'w') as fh:
        fh.write(stamp)
    print('android-resources: %d AAR res folders, R for %s and %d more packages, %s'
          % (len(res_dirs), app_pkg, len(extra), apk))


if __name__ == '__main__':
    main()
