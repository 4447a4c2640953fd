// Stand-in for the host platform: the runner. It reads a script of steps, does the host's part for each
// and prints what the user would see. Usage: java standin.Host <script>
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
import java.util.logging.Level;
import java.util.logging.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.tdc.tdcs.mservice.api.ITDCSCoordinationService;

public class Host {
    private final Path base;

    public Host(Path base) {
        this.base = base;
    }

    public static void main(String[] args) throws IOException {
        Logger.getLogger("").setLevel(Level.WARNING);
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
                default:
                    return "unknown step: " + words[0];
            }
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            return "error: " + cause;
        }
    }

    private String call(String rest) throws ReflectiveOperationException {
        String[] parts = rest.split("\\s+", 3);
        JSONArray args = JSON.parseArray(parts.length > 2 ? parts[2] : "[]");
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
        msg.set("msgcontent", SerializationUtils.serializeToBase64(new HashMap<>(JSON.parseObject(parts[1]))));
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
