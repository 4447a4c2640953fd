// Stand-in for the host platform: the metadata of a form, read from its layout file forms/<formId>.json on the
// class path: {"kind": "form", "plugins": [classes], "controls": {key: type}, "fields": {key: kind},
// "defaults": {key: value}, "cards": {card key: card form id}, "entity": bill or list entity, "caption": text,
// "columns": [list columns], "operations": {item or button key: operation key},
// "entries": {entry key: [its fields, in grid order]}, "tabs": {tab key: the page in front when the form opens},
// "opplugins": [operation plug-in classes of its entity], "app": the id of its application,
// "permissions": {operation key: the permission item a user must hold to run it}}.
// Every part but the plug-ins may be left out.
package standin.form;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;

public final class FormLayout {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.chart.",
        "kd.bos.form.chart.radar.", "kd.bos.form.field.", "kd.bos.form.container.", "kd.bos.form.cardentry.",
        "kd.bos.ext.form.control.", "kd.bos.ext.hr.ruleengine.controls."};
    private final String formId;
    private final JSONObject json;

    private FormLayout(String formId, JSONObject json) {
        this.formId = formId;
        this.json = json;
    }

    /** The layout of the form, or null for a form that has none here (another product's form). */
    public static FormLayout of(String formId) {
        try (InputStream in = FormLayout.class.getResourceAsStream("/forms/" + formId + ".json")) {
            return in == null ? null
                : new FormLayout(formId, JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException(formId, e);
        }
    }

    public String getFormId() {
        return formId;
    }

    public String getKind() {
        return json.getString("kind") == null ? "form" : json.getString("kind");
    }

    /** The entity whose rows a bill or list form shows: "entity", or the form id. */
    public String getEntity() {
        return json.getString("entity") == null ? formId : json.getString("entity");
    }

    /** The caption of the form: "caption", or the form id. */
    public String getCaption() {
        return json.getString("caption") == null ? formId : json.getString("caption");
    }

    /** The columns of a list form, by field key (dotted paths allowed). */
    public List<String> getColumns() {
        return json.getJSONArray("columns") == null ? new ArrayList<>() : json.getJSONArray("columns").toJavaList(String.class);
    }

    /** The operations that toolbar items and buttons run: {item or button key: operation key}. */
    public Map<String, String> getOperations() {
        return part("operations");
    }

    public Map<String, String> getPermissions() {
        return part("permissions");
    }

    public String getApp() {
        return json.getString("app");
    }

    public List<String> getOpPlugins() {
        return json.getJSONArray("opplugins") == null ? new ArrayList<>() : json.getJSONArray("opplugins").toJavaList(String.class);
    }

    public List<String> getPlugins() {
        return json.getJSONArray("plugins") == null ? new ArrayList<>() : json.getJSONArray("plugins").toJavaList(String.class);
    }

    /** The schema kind of a field: text (the default), date, int, or entity[] for a multi-basedata field. */
    public String kindOf(String field) {
        String kind = part("fields").get(field);
        return kind == null ? "text" : kind;
    }

    public Map<String, String> getFields() {
        return part("fields");
    }

    public Map<String, String> getDefaults() {
        return part("defaults");
    }

    /** The forms shown as tips of labels: {label key: form id}. */
    public Map<String, String> getTips() {
        return part("tips");
    }

    /** The fields of a list's common filter panel. */
    public List<String> getFilters() {
        return json.getJSONArray("filters") == null ? new ArrayList<>() : json.getJSONArray("filters").toJavaList(String.class);
    }

    /** The values of a combo field with their captions. */
    public Map<String, String> getCombo(String field) {
        Map<String, String> combo = new LinkedHashMap<>();
        JSONObject combos = json.getJSONObject("combos");
        if (combos != null && combos.getJSONObject(field) != null) {
            combos.getJSONObject(field).forEach((value, caption) -> combo.put(value, String.valueOf(caption)));
        }
        return combo;
    }

    public Map<String, String> getCards() {
        return part("cards");
    }

    /** The entries of the form's data, each with its fields in grid order. */
    public Map<String, List<String>> getEntries() {
        Map<String, List<String>> entries = new LinkedHashMap<>();
        JSONObject part = json.getJSONObject("entries");
        if (part != null) {
            part.forEach((key, fields) -> entries.put(key, ((JSONArray) fields).toJavaList(String.class)));
        }
        return entries;
    }

    /** The entry that holds the field. */
    public String entryOf(String field) {
        for (Map.Entry<String, List<String>> entry : getEntries().entrySet()) {
            if (entry.getValue().contains(field)) {
                return entry.getKey();
            }
        }
        throw new IllegalStateException("field " + field + " is in no entry of the layout of " + formId);
    }

    /** A new control of the type the layout names for the key, or a plain control. */
    public Control newControl(String key) {
        String type = part("controls").get(key);
        if (type != null) {
            for (String pkg : CONTROL_PACKAGES) {
                try {
                    Control control = (Control) Class.forName(pkg + type).getConstructor(String.class).newInstance(key);
                    if (control instanceof Tab) {
                        ((Tab) control).setCurrentTab(part("tabs").get(key));
                    }
                    return control;
                } catch (ClassNotFoundException e) {
                    // try the next package
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(type, e);
                }
            }
            throw new IllegalStateException("no control type " + type);
        }
        return new Control(key);
    }

    private Map<String, String> part(String name) {
        Map<String, String> map = new LinkedHashMap<>();
        JSONObject part = json.getJSONObject(name);
        if (part != null) {
            part.forEach((key, value) -> map.put(key, String.valueOf(value)));
        }
        return map;
    }
}
