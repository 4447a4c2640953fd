// Stand-in for the host platform: the runner. It reads a script of steps, does the host's part for each
// and prints what the user would see. Usage: java standin.Host <script>
// Form steps act on the view in focus: the last opened (or shown with "show <formId>", left with "back").
package standin;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.logging.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.threads.ThreadPools;
import kd.tdc.tdcs.mservice.api.ITDCSCoordinationService;
import standin.form.FormLayout;
import standin.form.FormView;
import standin.impt.ImportHost;

public class Host {
    private final Path base;
    /** The root view of the page the user has open. */
    private FormView page;

    public Host(Path base) {
        this.base = base;
    }

    public static void main(String[] args) throws IOException {
        Logger.getLogger("").setLevel(Level.SEVERE);
        // poi logs through log4j, which has no provider here: keep its own start-up complaint quiet
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        Path script = Paths.get(args[0]);
        Host host = new Host(script.toAbsolutePath().getParent());
        for (String line : Files.readAllLines(script)) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
                System.out.println(host.step(line.trim()));
            }
        }
        System.exit(0);
    }

    /** Runs one step and returns what it shows. */
    public String step(String line) {
        // each step is a request of its own, with its own trace id
        RequestContext.setUser(RequestContext.get().getCurrUserId());
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        try {
            switch (words[0]) {
                case "data":
                    Store.load(base.resolve(rest).toString());
                    return "loaded " + rest;
                case "user":
                    RequestContext.setUser(Long.parseLong(rest));
                    return "user " + rest;
                case "call":
                    return call(rest);
                case "msg":
                    return msg(rest);
                case "dump":
                    return dump(rest);
                case "open":
                    return open(rest);
                case "show":
                    return show(rest);
                case "back":
                    page.setFocus((FormView) page.getFocus().getParentView());
                    return "back to " + page.getFocus().getLayout().getFormId();
                case "set":
                    page.newRequest();
                    String[] set = rest.split("\\s+", 2);
                    FormView view = page.getFocus();
                    if (view.getLayout().getEntries().values().stream().anyMatch(fields -> fields.contains(set[0]))) {
                        // set <entry field> <value> <row>; "" for no value
                        int last = set[1].lastIndexOf(' ');
                        String text = set[1].substring(0, last).trim();
                        view.getModel().setValue(set[0], "\"\"".equals(text) ? null : view.convert(set[0], text),
                            Integer.parseInt(set[1].substring(last + 1)));
                    } else {
                        view.getModel().setValue(set[0], "\"\"".equals(set[1].trim()) ? null : view.convert(set[0], set[1]));
                    }
                    return report();
                case "enter":
                    page.newRequest();
                    String[] enter = rest.split("\\s+", 2);
                    page.getFocus().getControl(enter[0]).enter(enter.length > 1 ? enter[1] : null);
                    return report();
                case "click":
                    page.newRequest();
                    page.getFocus().click(rest);
                    return report();
                case "item":
                    page.newRequest();
                    String[] item = rest.split("\\s+", 2);
                    page.getFocus().itemClick(item[0], item.length > 1 ? JSON.parseObject(item[1]) : null);
                    return report();
                case "link":
                    page.newRequest();
                    String[] link = rest.split("\\s+");
                    page.getFocus().hyperLink(link[0], Integer.parseInt(link[1]));
                    return report();
                case "select":
                    page.newRequest();
                    page.getFocus().select(rest.isEmpty() ? new String[0] : rest.split("\\s+"));
                    return report();
                case "op":
                    page.newRequest();
                    page.getFocus().invokeOperation(rest);
                    return report();
                case "close":
                    page.newRequest();
                    page.getFocus().close();
                    return report();
                case "returndata":
                    page.newRequest();
                    page.getFocus().returnData(JSON.parse(rest));
                    return report();
                case "f7":
                    page.newRequest();
                    page.getFocus().f7(rest);
                    return report();
                case "confirm":
                    page.newRequest();
                    page.getFocus().answer(rest);
                    return report();
                case "tip":
                    page.newRequest();
                    page.getFocus().tip(rest);
                    return report();
                case "progress":
                    // the client polls the running progress bars once the background work has ended
                    ThreadPools.awaitIdle();
                    for (int tick = 0; tick < 100 && page.getFocus().tickProgress(); tick++) {
                        page.newRequest();
                        ThreadPools.awaitIdle();
                    }
                    return report();
                case "import":
                    page.newRequest();
                    return importRows(rest);
                default:
                    return "unknown step: " + words[0];
            }
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            return "error: " + cause;
        }
    }

    /**
     * open <formId> [<param>=<json> ...] [in <parentFormId>]: opens the form as a page of its own, or shown in a
     * container of a new page of the parent form, as a page embeds a child form. JSON texts may be quoted.
     */
    private String open(String rest) {
        List<String> words = new ArrayList<>();
        Matcher word = Pattern.compile("\\S+=\"[^\"]*\"|\\S+").matcher(rest);
        while (word.find()) {
            words.add(word.group());
        }
        boolean pk = rest.matches(".*\\spk=\\S+.*");
        FormLayout layout = FormLayout.of(words.get(0));
        // a bill opens on its row in view status, or new in add status
        FormShowParameter parameter = pk || layout != null && "bill".equals(layout.getKind()) ? new BaseShowParameter() : new FormShowParameter();
        parameter.setFormId(words.get(0));
        if (parameter instanceof BillShowParameter) {
            parameter.setStatus(pk ? OperationStatus.VIEW : OperationStatus.ADDNEW);
        }
        String parent = null;
        for (int i = 1; i < words.size(); i++) {
            if ("in".equals(words.get(i))) {
                parent = words.get(++i);
                continue;
            }
            String[] param = words.get(i).split("=", 2);
            if ("pk".equals(param[0])) {
                ((BillShowParameter) parameter).setPkId(JSON.parse(param[1]));
                continue;
            }
            parameter.setCustomParam(param[0], JSON.parse(param[1]));
        }
        if (parent == null) {
            page = FormView.open(parameter, null);
        } else {
            FormShowParameter parentParameter = new FormShowParameter();
            parentParameter.setFormId(parent);
            page = FormView.open(parentParameter, null);
            parameter.getOpenStyle().setShowType(ShowType.InContainer);
            page.showForm(parameter);
            page.setFocus(page.find(words.get(0)));
        }
        return "opened " + words.get(0) + "\n" + report();
    }

    /**
     * show [<formId>]: the whole state of the view in focus, or of the open form with that id (or shown in the
     * container with that key), looked for below the focus first, which takes the focus.
     */
    private String show(String rest) {
        if (!rest.isEmpty()) {
            FormView view = page.getFocus().find(rest);
            view = view == null ? page.find(rest) : view;
            if (view == null) {
                return "no open form " + rest;
            }
            page.setFocus(view);
        }
        return String.join("\n", page.getFocus().state());
    }

    /** Runs the queued client callbacks, then shows what changed on the page. */
    private String report() {
        page.runCallBacks();
        List<String> lines = page.report();
        return lines.isEmpty() ? "(nothing changed)" : String.join("\n", lines);
    }

    /** import <startFormId> <json rows>: the form in focus shows the import's start page, which imports the rows. */
    private String importRows(String rest) {
        String[] parts = rest.split("\\s+", 2);
        FormShowParameter start = new FormShowParameter();
        start.setFormId(parts[0]);
        start.getOpenStyle().setShowType(ShowType.Modal);
        page.getFocus().showForm(start);
        return ImportHost.run(page.getFocus(), JSON.parseArray(parts[1])) + "\n" + report();
    }

    private String call(String rest) throws ReflectiveOperationException {
        String[] parts = rest.split("\\s+", 3);
        JSONArray args = (JSONArray) Store.longs(JSON.parseArray(parts.length > 2 ? parts[2] : "[]"));
        Class<?> type = Class.forName(parts[0]);
        for (Method method : type.getMethods()) {
            if (method.getName().equals(parts[1]) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = args.getObject(i, method.getGenericParameterTypes()[i]);
                }
                Object target = type.getDeclaredConstructor().newInstance();
                return show(method.invoke(target, values));
            }
        }
        return "no method " + parts[1] + " with " + args.size() + " arguments";
    }

    /** Hands a coordination message to a consumer as the host's queue does, and shows the result it reported. */
    private String msg(String rest) throws ReflectiveOperationException {
        String[] parts = rest.split("\\s+", 2);
        DynamicObject msg = new DynamicObject(new DynamicObjectType("tdcs_msg", true));
        msg.set("number", "MSG-" + Store.genId());
        msg.set("msgcontent", SerializationUtils.serializeToBase64(new HashMap<>((Map<String, Object>) Store.longs(JSON.parseObject(parts[1])))));
        Object consumer = Class.forName(parts[0]).getDeclaredConstructor().newInstance();
        ((ITDCSCoordinationService) consumer).consumeMsg(msg, new HashMap<>());
        List<DynamicObject> results = Store.flatAll("tdcs_msgresult", new QFilter[] {new QFilter("number", "=", msg.getString("number"))});
        return results.isEmpty() ? "(no result reported)" : show(results.get(0).values());
    }

    private static String show(Object value) {
        return value instanceof DynamicObject ? value.toString()
            : JSON.toJSONString(value, SerializerFeature.WriteDateUseDateFormat, SerializerFeature.WriteMapNullValue);
    }

    private String dump(String rest) {
        String[] parts = rest.split("\\s+", 2);
        List<String> lines = new ArrayList<>();
        for (DynamicObject row : parts.length > 1 ? Store.flat(parts[0], parts[1], null, "id") : Store.flatAll(parts[0], null)) {
            lines.add(show(row.values()));
        }
        return lines.isEmpty() ? "(no rows)" : String.join("\n", lines);
    }
}
