// Android build step (run by gmavenplus in the initialize phase): fetches the pinned Android libraries
// listed in build/android-libraries.txt, unpacks their AARs, builds the resource table with Debian's aapt,
// writes the libraries' R classes and Robolectric's test_config.properties, and puts every jar on the
// project's class path as a system-scope dependency.
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.model.Dependency

def base = project.basedir
def target = new File(project.build.directory)
def work = new File(target, 'android')
def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def remotes = project.remoteProjectRepositories

def fetch = { String coords ->
    system.resolveArtifact(repoSession, new ArtifactRequest(new DefaultArtifact(coords), remotes, null)).artifact.file
}

def unzip = { File zip, File dest ->
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def f = new File(dest, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { it << z.getInputStream(e) }
        }
    }
}
def copyTree = { File from, File to ->
    from.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def dest = new File(to, from.toPath().relativize(f.toPath()).toString())
        dest.parentFile.mkdirs()
        dest.bytes = f.bytes
    }
}

def jars = []
def libs = []   // [pkg, res dir, R.txt]
def assetDirs = [new File(base, 'src/main/assets')]
new File(base, 'build/android-libraries.txt').eachLine { line ->
    def parts = line.trim().split(/\s+/)
    if (parts.length < 2 || !(parts[1] in ['aar', 'jar'])) return
    def (g, a, v) = parts[0].split(':')
    if (parts[1] == 'jar') { jars << fetch("$g:$a:jar:$v"); return }
    def aar = fetch("$g:$a:aar:$v")
    def dir = new File(work, "aar/$g-$a")
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        dir.mkdirs()
        unzip(aar, dir)
        // aapt v1 knows no aapt2-style <id name="x"/> and no android:lStar (absent from Debian's framework-res)
        new File(dir, 'res').with { res ->
            if (res.exists()) res.eachFileRecurse { f ->
                if (!f.name.endsWith('.xml')) return
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<id name=/, '<item type="id" name=')
                        .replaceAll(/<item name="android:lStar"[^>]*>[^<]*<\/item>/, '')
                        .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                        .replaceAll(/\s+android:lStar="[^"]*"/, '')
                if (fixed != text) f.setText(fixed, 'UTF-8')
            }
        }
    }
    if (new File(dir, 'classes.jar').exists()) jars << new File(dir, 'classes.jar')
    new File(dir, 'libs').with { if (it.exists()) it.eachFileMatch(~/.*\.jar/) { jars << it } }
    def pkg = new groovy.xml.XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    libs << [pkg, new File(dir, 'res'), new File(dir, 'R.txt')]
    if (new File(dir, 'assets').exists()) assetDirs << new File(dir, 'assets')
}

// merged assets: the app's (with the Compose resources that Res reads) and the libraries'
def assets = new File(work, 'assets')
assetDirs.findAll { it.exists() }.each { copyTree(it, assets) }

// resource table
def symbols = new File(work, 'symbols'); symbols.mkdirs()
def rjava = new File(work, 'rjava'); rjava.mkdirs()
def apk = new File(work, 'resources.ap_')
def cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-A', assets.path, '-F', apk.path, '-J', rjava.path, '--output-text-symbols', symbols.path,
           '-S', new File(base, 'src/main/res').path]
libs.each { if (it[1].exists()) cmd += ['-S', it[1].path] }
def proc = cmd.execute()
def out = new StringBuffer(), err = new StringBuffer()
proc.waitForProcessOutput(out, err)
if (proc.exitValue() != 0) throw new RuntimeException("aapt failed:\n$err")

// library R classes: each AAR's own symbols, with the ids of the merged table
def parse = { File f ->
    def m = [:]
    if (f.exists()) f.eachLine { l ->
        def p = l.split(' ', 4)
        if (p.length == 4) m["${p[1]} ${p[2]}"] = [p[0], p[3]]
    }
    m
}
def merged = parse(new File(symbols, 'R.txt'))
def ints = { String s -> s.replaceAll(/[{}\s]/, '').split(',').findAll { it }.collect { Long.decode(it) as int } }
def rsrc = new File(target, 'generated-sources/android-r')
libs.groupBy { it[0] }.each { pkg, entries ->
    if (pkg == 'ru.torlevel.app') return
    def own = [:]
    entries.each { own.putAll(parse(it[2])) }
    def arrays = own.findAll { k, v -> v[0] == 'int[]' }.keySet().collect { it.split(' ')[1] }
    // an attribute index belongs to the longest styleable name it starts with (LinearLayoutCompat_Layout_x)
    def owner = { String key -> arrays.findAll { key.startsWith("styleable ${it}_") }.max { it.length() } }
    def types = [:].withDefault { [] }
    own.each { key, val ->
        def (type, name) = key.split(' ')
        if (type != 'styleable' || val[0] != 'int[]') {
            if (type != 'styleable' && merged[key]) types[type] << "public static ${val[0]} $name = ${merged[key][1]};"
            return
        }
        // rebuild the styleable from its attributes: merged ids where aapt has them, else the library's (framework) id
        def libIds = ints(val[1])
        def attrs = own.findAll { k, v -> v[0] == 'int' && owner(k) == name }.collect { k, v ->
            def attr = k.substring("styleable ${name}_".length())
            def m = merged[k]
            def id = m ? ints(merged["styleable $name"][1])[m[1] as int] : libIds[v[1] as int]
            [attr, id]
        }.sort { x, y -> Integer.compareUnsigned(x[1], y[1]) }
        types['styleable'] << "public static int[] $name = { ${attrs.collect { String.format('0x%08x', it[1]) }.join(', ')} };"
        attrs.eachWithIndex { at, i -> types['styleable'] << "public static int ${name}_${at[0]} = $i;" }
    }
    def file = new File(rsrc, pkg.replace('.', '/') + '/R.java')
    file.parentFile.mkdirs()
    file.text = "package $pkg;\npublic final class R {\n" + types.collect { t, lines ->
        "  public static final class $t {\n    " + lines.join('\n    ') + "\n  }\n"
    }.join('') + "}\n"
}
project.addCompileSourceRoot(rsrc.path)

// Robolectric's binary resource mode
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').absolutePath}
android_resource_apk=${apk.absolutePath}
android_merged_assets=${assets.absolutePath}
android_custom_package=ru.torlevel.app
""".replace('\\', '/')

jars.unique().eachWithIndex { File jar, i ->
    def d = new Dependency(groupId: 'android.libs', artifactId: jar.name.replace('.jar', "-$i"), version: '0',
            scope: 'system', systemPath: jar.absolutePath)
    project.model.addDependency(d)
}
project.dependencyArtifacts = null
