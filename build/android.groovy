// Runs inside Maven (gmavenplus, phase generate-sources). Bindings: project, session, log.
// 1. explodes every AAR on the (test) class path into target/aar/, puts its classes.jar (and
//    libs/*.jar) on the class path in place of the .aar;
// 2. copies the source files listed in sources.list into target/selected-src and compiles only those;
// 3. runs Debian's aapt: app R.java + resources.ap_, then per-library R classes from each AAR's R.txt;
// 4. writes com/android/tools/test_config.properties for Robolectric (binary resources).
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.DefaultArtifact
import java.nio.file.*
import java.util.zip.ZipFile
import groovy.xml.XmlSlurper

def P = project.properties
File base = project.basedir
File target = new File(project.build.directory)
File aarRoot = new File(target, 'aar')
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true

// ---------- 1. AARs ----------
int maxApi = (P['android.aapt.maxQualifierApi'] ?: '29') as int
String stampText = "layout-5 maxApi=${maxApi}"
// names the API-29 framework-res defines (type/name), to spot framework attrs that AARs use but it lacks
def fwNames = new HashSet<String>()
def dump = [P['android.aapt'], 'dump', 'resources', P['android.framework']].execute()
def dumpErr = new StringBuffer(); dump.consumeProcessErrorStream(dumpErr)
dump.inputStream.eachLine { l -> def m = l =~ /spec resource 0x01\w{6} android:(\w+\/[\w.]+)/; if (m.find()) fwNames << m.group(1) }
dump.waitFor()
// aapt 10 (v1) rejects some aapt2-era syntax in AAR values files; rewrite it to the v1 form
def fixValues = { File f ->
  String s = f.getText('UTF-8'), o = s
  // <id name=".."/> is aapt2-only
  s = s.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
  s = s.replaceAll(/<attr\b[^>]*>/) { String m ->
    def fw = m =~ /name="android:(\w+)"/
    if (!fw.find()) return m
    if (!fwNames.contains('attr/' + fw.group(1))) {
      // framework attr newer than API 29 (e.g. android:lStar in androidx.core): declare it as an app attr
      // named android_X, so the styleable index field keeps its name (R.styleable.Foo_android_X)
      return m.replace('android:' + fw.group(1), 'android_' + fw.group(1)).replaceAll(/\s+format="[^"]*"/, '')
              .replace('<attr ', '<attr format="reference|string|integer|boolean|color|float|dimension|fraction" ')
    }
    m.replaceAll(/\s+format="[^"]*"/, '')   // re-declaring a framework attr's format is aapt2-only
  }
  // a fraction in a <dimen> is aapt2-only
  s = s.replaceAll(/<dimen\s+name="([^"]+)"\s*>\s*([-\d.]+%p?)\s*<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2</item>')
  // style items that set framework attrs newer than API 29
  s = s.replaceAll(/(?s)<item\s+name="android:(\w+)"[^>]*>.*?<\/item>/) { List g -> fwNames.contains('attr/' + g[1]) ? g[0] : '' }
  if (s != o) f.setText(s, 'UTF-8')
}
// aapt2 <macro>s: expanded in place (Material 1.5+)
def expandMacros = { File res ->
  def macros = [:]
  res.eachFileRecurse { f -> if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
    String s = f.getText('UTF-8')
    if (!s.contains('<macro')) return
    (s =~ /(?s)<macro\s+name="([^"]+)"\s*>(.*?)<\/macro>/).each { all, n, v -> macros[n] = v.trim() }
    f.setText(s.replaceAll(/(?s)\s*<macro\s+name="[^"]+"\s*>.*?<\/macro>/, ''), 'UTF-8')
  } }
  if (!macros) return
  res.eachFileRecurse { f -> if (f.name.endsWith('.xml')) {
    String s = f.getText('UTF-8'), o = s
    for (int i = 0; i < 5 && s.contains('@macro/'); i++) s = s.replaceAll(/@macro\/([\w.]+)/) { all, n -> macros[n] ?: all }
    if (s != o) f.setText(s, 'UTF-8')
  } }
}
def explode = { File aar, File dir ->
  File stamp = new File(dir, '.stamp')
  if (stamp.exists() && stamp.lastModified() >= aar.lastModified() && stamp.text == stampText) return
  dir.deleteDir(); dir.mkdirs()
  new ZipFile(aar).withCloseable { z ->
    z.entries().each { e ->
      File f = new File(dir, e.name)
      if (!f.canonicalPath.startsWith(dir.canonicalPath)) throw new IllegalStateException("bad entry ${e.name}")
      if (e.directory) { f.mkdirs(); return }
      f.parentFile.mkdirs(); z.getInputStream(e).withCloseable { f << it }
    }
  }
  // resource folders for API > maxApi can't link against API-29 framework-res: leave them out
  new File(dir, 'res').listFiles()?.each { d ->
    def m = d.name =~ /-v(\d+)(-|$)/
    if (m.find() && (m.group(1) as int) > maxApi) { d.deleteDir(); return }
    if (d.name.startsWith('values')) d.listFiles().findAll { it.name.endsWith('.xml') }.each(fixValues)
    else d.listFiles().findAll { it.name.endsWith('.xml') }.each { f ->   // aapt v1: no forward @id/ refs
      String s = f.getText('UTF-8'); if (s.contains('"@id/')) f.setText(s.replace('"@id/', '"@+id/'), 'UTF-8') }
  }
  if (new File(dir, 'res').isDirectory()) expandMacros(new File(dir, 'res'))
  stamp.text = stampText
}
def libs = []          // [dir, package, scope] in class path order (consumers first)
def extra = []
project.artifacts.each { a ->
  if (a.type != 'aar') return
  File dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
  explode(a.file, dir)
  File classes = new File(dir, 'classes.jar')
  if (!classes.exists()) { new java.util.jar.JarOutputStream(new FileOutputStream(classes)).close() }
  a.file = classes
  a.artifactHandler = jarHandler
  new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.sort()?.each { j ->
    def x = new DefaultArtifact(a.groupId, a.artifactId + '--' + j.name - '.jar', a.version, a.scope, 'jar', null, jarHandler)
    x.file = j; extra << x
  }
  def pkg = new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
  libs << [dir: dir, pkg: pkg, scope: a.scope, id: "${a.groupId}:${a.artifactId}"]
}
if (extra) { def s = new LinkedHashSet(project.resolvedArtifacts ?: project.artifacts); s.addAll(extra); project.resolvedArtifacts = s }
log.info("android: ${libs.size()} AARs on the class path (${extra.size()} jars from libs/)")

// ---------- 2. selected sources ----------
File srcRoot = new File(base, 'src/main/java').canonicalFile
File selected = new File(target, 'selected-src')
selected.deleteDir(); selected.mkdirs()
File listFile = new File(base, 'sources.list')   // no sources.list: compile everything
def patterns = listFile.exists() ? listFile.readLines()*.replaceAll(/#.*/, '')*.trim().findAll { it } : ['**']
def fs = FileSystems.default
def matchers = patterns.collect { p -> fs.getPathMatcher('glob:' + (p.endsWith('/') ? p + '**' : p)) }
int n = 0
Files.walk(srcRoot.toPath()).withCloseable { st ->
  st.filter { Files.isRegularFile(it) }.forEach { Path f ->
    Path rel = srcRoot.toPath().relativize(f)
    if ((rel.toString().endsWith('.kt') || rel.toString().endsWith('.java')) && matchers.any { it.matches(rel) }) {
      Path to = selected.toPath().resolve(rel); Files.createDirectories(to.parent)
      Files.copy(f, to, StandardCopyOption.COPY_ATTRIBUTES); n++
    }
  }
}
project.compileSourceRoots.clear()
project.addCompileSourceRoot(selected.path)
// stubs/sdk: stand-ins for outside SDKs that no registry serves (main code); stubs/server: the replacement backend (tests)
if (new File(base, 'stubs/sdk').isDirectory()) project.addCompileSourceRoot(new File(base, 'stubs/sdk').path)
if (new File(base, 'stubs/server').isDirectory()) project.addTestCompileSourceRoot(new File(base, 'stubs/server').path)
log.info("android: ${n} source files selected by sources.list")

// ---------- 3. aapt ----------
File gen = new File(target, 'generated-sources/r'); gen.deleteDir(); gen.mkdirs()
File apk = new File(target, 'resources.ap_')
File manifest = new File(base, 'src/main/AndroidManifest.xml')
File appRes = new File(base, 'src/main/res')
File assets = new File(base, 'src/main/assets')
def mainLibs = libs.findAll { it.scope != 'test' }   // resources of test-only AARs are left out
def resDirs = [appRes] + mainLibs.collect { new File(it.dir, 'res') }.findAll { it.isDirectory() }
def resArgs = resDirs.collectMany { ['-S', it.path] }
def cmd = [P['android.aapt'], 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', P['android.framework'], '-J', gen.path, '-F', apk.path,
           '--output-text-symbols', target.path,
           '--min-sdk-version', P['android.minSdk'], '--target-sdk-version', P['android.targetSdk']] + resArgs
if (assets.isDirectory()) cmd += ['-A', assets.path]
def proc = cmd.execute()
def out = new StringBuffer(), err = new StringBuffer()
proc.consumeProcessOutput(out, err); proc.waitFor()
if (proc.exitValue() != 0) { log.error(out.toString() + err.toString()); throw new RuntimeException("aapt failed (${proc.exitValue()}): ${cmd.join(' ')}") }
if (err.toString().trim()) log.debug(err.toString())

// library R classes: the symbols of each AAR's R.txt, valued from the app's R.txt
def appPkg = new XmlSlurper().parse(manifest).@package.text()
def vals = [:]
new File(target, 'R.txt').eachLine { l -> def m = l =~ /^(\S+) (\S+) (\S+) (.*)$/; if (m) vals["${m[0][2]}/${m[0][3]}"] = m[0][4] }
def done = [appPkg] as Set
int unknown = 0
mainLibs.each { lib ->
  File rtxt = new File(lib.dir, 'R.txt')
  if (!lib.pkg || lib.pkg in done || !rtxt.exists() || rtxt.length() == 0) return
  done << lib.pkg
  def byType = [:].withDefault { [] }
  rtxt.eachLine { l ->
    def m = l =~ /^(\S+) (\S+) (\S+) (.*)$/
    if (!m) return
    def (t, ty, name, v) = [m[0][1], m[0][2], m[0][3], m[0][4]]
    def val = vals["${ty}/${name}"]
    if (val == null) { unknown++; val = (t == 'int[]') ? '{ }' : '0' }   // not linked (e.g. only in a dropped -v31 folder)
    byType[ty] << "    public static ${t} ${name} = ${val};"
  }
  File f = new File(gen, lib.pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs()
  f.text = "package ${lib.pkg};\n\npublic final class R {\n" + byType.collect { ty, lines ->
    "  public static final class ${ty} {\n" + lines.join('\n') + "\n  }\n" }.join('') + "}\n"
}
project.addCompileSourceRoot(gen.path)
log.info("android: aapt linked ${resArgs.size() / 2} res folders; R for ${appPkg} + ${done.size() - 1} libraries" +
         (unknown ? "; ${unknown} library symbols not in the app's R.txt were set to 0" : ''))

// ---------- 4. Robolectric ----------
File tc = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
tc.parentFile.mkdirs()
def props = new Properties()
props['android_resource_apk'] = apk.path
props['android_merged_manifest'] = manifest.path
props['android_merged_assets'] = assets.path
props['android_custom_package'] = appPkg
tc.withWriter { props.store(it, 'generated by build/android.groovy') }
