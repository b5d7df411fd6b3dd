// TestTls: test-only TLS material for a local stand-in of the vendor API host (no network, no code change in the client).
// Run by exec-maven-plugin in generate-test-resources as: java build/TestTls.java <target dir> <host> [<host> ...]
// Writes, fresh on every build (keytool refuses to overwrite an alias):
//   <target>/tls/server.p12  PKCS12, alias "server": self-signed EC P-256 key + cert, CN = first host, SAN = dns:<each host>
//   <target>/tls/server.pem  that certificate (PEM)
//   <target>/tls/trust.p12   PKCS12 trust store holding only that certificate (password "changeit")
//   <target>/tls/hosts       "127.0.0.1 <host>" lines for -Djdk.net.hosts.file (plus localhost)
import java.nio.file.*;
import java.util.*;

public class TestTls {
  public static void main(String[] a) throws Exception {
    Path dir = Paths.get(a[0]).toAbsolutePath().resolve("tls");
    List<String> hosts = Arrays.asList(a).subList(1, a.length);
    if (Files.isDirectory(dir)) try (var s = Files.list(dir)) { for (Path p : (Iterable<Path>) s::iterator) Files.delete(p); }
    Files.createDirectories(dir);
    String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
    String san = "SAN=" + String.join(",", hosts.stream().map(h -> "dns:" + h).toList());
    run(keytool, "-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
        "-dname", "CN=" + hosts.get(0), "-ext", san, "-storetype", "PKCS12",
        "-keystore", dir.resolve("server.p12").toString(), "-storepass", "changeit");
    run(keytool, "-exportcert", "-rfc", "-alias", "server", "-keystore", dir.resolve("server.p12").toString(),
        "-storepass", "changeit", "-file", dir.resolve("server.pem").toString());
    run(keytool, "-importcert", "-noprompt", "-alias", "server", "-file", dir.resolve("server.pem").toString(),
        "-storetype", "PKCS12", "-keystore", dir.resolve("trust.p12").toString(), "-storepass", "changeit");
    StringBuilder h = new StringBuilder("127.0.0.1 localhost\n");
    for (String host : hosts) h.append("127.0.0.1 ").append(host).append('\n');
    Files.writeString(dir.resolve("hosts"), h);
    System.out.println("[TestTls] " + dir + ": server.p12, server.pem, trust.p12, hosts for " + hosts);
  }

  static void run(String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", cmd));
  }
}
