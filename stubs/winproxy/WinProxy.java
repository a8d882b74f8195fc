// Stand-in for the Windows proxy process that plum.ks.win32.WinProxyKS starts and owns (on
// Windows a program that reads Outlook for the KS). It talks over its standard input and output,
// one line per message:
//   in:  REQUEST_ALL_UPDATE <ks>     out: ITEM <ks> key=value<TAB>key=value...  (values URL-encoded)
//                                         then END <ks> <number of items>
//   in:  QUIT (or end of input)      the process exits
// For the KS "Outlook" the items are those of a mail/calendar file (see outlook.txt beside this
// file): [appointment] subject, start, end, location, attendees; [mail] subject, from, received,
// folder. Times (local yyyy-MM-dd HH:mm) are sent as ms since 1970. Other KS names get no items.
// Run: java -cp CLASSES winproxy.WinProxy FILE
package winproxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WinProxy {

	static final String OUTLOOK = "Outlook";
	static final String[] TIME_FIELDS = { "start", "end", "received" };

	/** the items of the file, each a map of field to value, with its kind under "kind" */
	static List<Map<String, String>> readItems(File f) throws IOException, ParseException {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		Map<String, String> item = null;
		for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				item = new LinkedHashMap<String, String>();
				item.put("kind", line.substring(1, line.length() - 1));
				items.add(item);
			} else if (item != null && line.indexOf('=') > 0) {
				String key = line.substring(0, line.indexOf('='));
				String value = line.substring(line.indexOf('=') + 1);
				for (String t : TIME_FIELDS)
					if (t.equals(key)) value = Long.toString(fmt.parse(value).getTime());
				item.put(key, value);
			}
		}
		return items;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: winproxy.WinProxy FILE");
			System.exit(2);
		}
		File file = new File(args[0]);
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			String[] cmd = line.trim().split("\\s+", 2);
			if (cmd[0].equals("QUIT")) break;
			if (!cmd[0].equals("REQUEST_ALL_UPDATE") || cmd.length < 2) {
				System.err.println("WinProxy stand-in: unknown request " + line);
				continue;
			}
			String ks = cmd[1];
			int n = 0;
			if (ks.equals(OUTLOOK)) {
				for (Map<String, String> item : readItems(file)) {
					StringBuilder sb = new StringBuilder("ITEM ").append(ks).append(' ');
					boolean first = true;
					for (Map.Entry<String, String> e : item.entrySet()) {
						if (!first) sb.append('\t');
						first = false;
						sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					out.println(sb);
					n++;
				}
			}
			out.println("END " + ks + " " + n);
		}
	}
}
