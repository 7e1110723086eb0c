#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, called by the poms through exec-maven-plugin.

unpack TARGET            unzip each AAR in TARGET/aars: classes.jar and libs/*.jar into
                         TARGET/classes, res/ and AndroidManifest.xml into TARGET/aar-res/<name>
stage SRC EXCLUDES OUT   copy SRC to OUT, leaving out the paths (relative to SRC) that the
                         plain list EXCLUDES names, one a line (# starts a comment); the
                         project's own Room classes (*_Impl.java) go to OUT-impl instead, out of
                         kapt's sight, since Room would generate them again
dedupe GEN IMPL         delete from GEN the files that IMPL holds too (Room's copies of the
                         project's own *_Impl.java)
aapt TARGET MANIFEST RES AAR_RES...
                         merge the manifest with the AARs' activities, make R for the app and
                         every AAR package with Debian's aapt, write TARGET/resources.ap_ and
                         the Robolectric test config that points at it
"""
import io, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ANDROID = 'http://schemas.android.com/apk/res/android'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack(target):
    classes = os.path.join(target, 'classes')
    aar_res = os.path.join(target, 'aar-res')
    aars = os.path.join(target, 'aars')
    stamp = os.path.join(target, 'unpacked')
    if os.path.exists(stamp) and open(stamp).read() == str(sorted(os.listdir(aars))):
        return
    shutil.rmtree(aar_res, ignore_errors=True)
    for name in sorted(os.listdir(aars)):
        with zipfile.ZipFile(os.path.join(aars, name)) as aar:
            out = os.path.join(aar_res, name[:-4])
            for entry in aar.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                        for member in jar.namelist():
                            if member.endswith('/') or member.upper().startswith('META-INF/MANIFEST') \
                                    or re.match(r'META-INF/.*\.(SF|RSA|DSA)$', member):
                                continue
                            jar.extract(member, classes)
                elif entry == 'AndroidManifest.xml' or (entry.startswith('res/') and not entry.endswith('/')):
                    aar.extract(entry, out)
    open(stamp, 'w').write(str(sorted(os.listdir(aars))))


def stage(src, excludes, out):
    skip = set()
    for line in open(excludes, encoding='utf-8'):
        line = line.split('#', 1)[0].strip()
        if line:
            skip.add(line)
    shutil.rmtree(out, ignore_errors=True)
    shutil.rmtree(out + '-impl', ignore_errors=True)
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if rel not in skip:
                dst = os.path.join(out + '-impl' if f.endswith('_Impl.java') else out, rel)
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                shutil.copy2(os.path.join(src, rel), dst)


def dedupe(gen, impl):
    for root, _, files in os.walk(impl):
        for f in files:
            copy = os.path.join(gen, os.path.relpath(os.path.join(root, f), impl))
            if os.path.exists(copy):
                os.remove(copy)


def fixed_res(src, dst):
    """Copies an AAR's res, rewritten where Android 10's aapt can't read it."""
    shutil.copytree(src, dst)
    for root, _, files in os.walk(dst):
        for f in files:
            if root.split(os.sep)[-1].startswith('values') and f.endswith('.xml'):
                p = os.path.join(root, f)
                text = open(p, encoding='utf-8').read()
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                new = re.sub(r'<attr name="android:lStar"\s*/>', '', new)
                if new != text:
                    open(p, 'w', encoding='utf-8').write(new)


def aapt(target, manifest, res, aar_res_dirs):
    ET.register_namespace('android', ANDROID)
    tree = ET.parse(manifest)
    app = tree.getroot().find('application')
    packages, res_dirs = [], []
    work = os.path.join(target, 'aapt')
    shutil.rmtree(work, ignore_errors=True)
    for aar_res in aar_res_dirs:
        for name in sorted(os.listdir(aar_res)) if os.path.isdir(aar_res) else []:
            lib = ET.parse(os.path.join(aar_res, name, 'AndroidManifest.xml')).getroot()
            packages.append(lib.get('package'))
            for activity in lib.iter('activity'):
                for key in [k for k in activity.attrib if k.startswith('{http://schemas.android.com/tools}')]:
                    del activity.attrib[key]
                app.append(activity)
            if os.path.isdir(os.path.join(aar_res, name, 'res')):
                res_dirs.append(os.path.join(work, 'res', name))
                fixed_res(os.path.join(aar_res, name, 'res'), res_dirs[-1])
    merged = os.path.join(work, 'AndroidManifest.xml')
    tree.write(merged, encoding='utf-8', xml_declaration=True)
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', merged, '-I', FRAMEWORK,
           '-J', gen, '-F', apk, '-S', res]
    for d in res_dirs:
        cmd += ['-S', d]
    extra = sorted(set(p for p in packages if p))
    cmd += ['--extra-packages', ':'.join(extra)]
    subprocess.run(cmd, check=True)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\n' % (os.path.abspath(apk), os.path.abspath(merged)))


if __name__ == '__main__':
    cmd, args = sys.argv[1], sys.argv[2:]
    if cmd == 'unpack':
        unpack(*args)
    elif cmd == 'stage':
        stage(*args)
    elif cmd == 'dedupe':
        dedupe(*args)
    elif cmd == 'aapt':
        aapt(args[0], args[1], args[2], args[3:])
    else:
        sys.exit('unknown step ' + cmd)
