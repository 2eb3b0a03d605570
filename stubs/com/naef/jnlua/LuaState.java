// Stand-in for JNLua, Corona's Lua binding (not served by a registry here): a Lua value stack with
// no interpreter. Values are nil (null), Boolean, Double, String, tables (Map) and JavaFunction.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaState {
  public static final int REGISTRYINDEX = -10000;

  private final List<Object> stack = new ArrayList<>();
  private final Map<Object, Object> registry = new HashMap<>();
  private int nextRef = 1;
  /** Stack position of index 1 in the running function's frame. */
  private int base = 0;

  private int position(int index) {
    return index > 0 ? base + index - 1 : stack.size() + index;
  }

  private Object value(int index) {
    if (index == REGISTRYINDEX) {
      return registry;
    }
    int position = position(index);
    return position >= base && position < stack.size() ? stack.get(position) : null;
  }

  @SuppressWarnings("unchecked")
  private Map<Object, Object> table(int index) {
    Object table = value(index);
    if (!(table instanceof Map)) {
      throw new IllegalArgumentException("table expected at index " + index);
    }
    return (Map<Object, Object>) table;
  }

  private Object pull() {
    return stack.remove(stack.size() - 1);
  }

  public void pop(int count) {
    for (int i = 0; i < count; i++) {
      pull();
    }
  }

  public void pushValue(int index) {
    stack.add(value(index));
  }

  public void insert(int index) {
    stack.add(position(index), pull());
  }

  public void remove(int index) {
    stack.remove(position(index));
  }

  public void pushNumber(double number) {
    stack.add(number);
  }

  public void pushString(String string) {
    stack.add(string);
  }

  public void pushBoolean(boolean b) {
    stack.add(b);
  }

  public void pushJavaFunction(JavaFunction function) {
    stack.add(function);
  }

  public void newTable() {
    stack.add(new HashMap<Object, Object>());
  }

  public boolean isFunction(int index) {
    return value(index) instanceof JavaFunction;
  }

  public boolean isTable(int index) {
    return value(index) instanceof Map;
  }

  public boolean toBoolean(int index) {
    Object value = value(index);
    return value != null && !Boolean.FALSE.equals(value);
  }

  public String toString(int index) {
    Object value = value(index);
    return value instanceof String ? (String) value : null;
  }

  /** The value at index as a Java object: nil is null, a number a Double, a table a Map. */
  public <T> T toJavaObject(int index, Class<T> type) {
    return type.cast(value(index));
  }

  public String checkString(int index) {
    String string = toString(index);
    if (string == null) {
      throw new IllegalArgumentException("bad argument #" + index + ": string expected");
    }
    return string;
  }

  public int checkInteger(int index) {
    Object value = value(index);
    if (!(value instanceof Double)) {
      throw new IllegalArgumentException("bad argument #" + index + ": number expected");
    }
    return ((Double) value).intValue();
  }

  public int optInteger(int index, int defaultValue) {
    return value(index) == null ? defaultValue : checkInteger(index);
  }

  public void getField(int index, String key) {
    stack.add(table(index).get(key));
  }

  /** Pops the value on top into the table at index. */
  public void setField(int index, String key) {
    Map<Object, Object> table = table(index);
    table.put(key, pull());
  }

  public void rawGet(int index, int key) {
    stack.add(table(index).get(key));
  }

  /** Pops the value on top into the table at index under a new key, which it returns. */
  public int ref(int index) {
    Map<Object, Object> table = table(index);
    int ref = nextRef++;
    table.put(ref, pull());
    return ref;
  }

  public void unref(int index, int ref) {
    table(index).remove(ref);
  }

  /** Leaves a table of the functions on the stack. */
  public void register(String moduleName, NamedJavaFunction[] functions) {
    newTable();
    for (NamedJavaFunction function : functions) {
      pushJavaFunction(function);
      setField(-2, function.getName());
    }
  }

  /** Calls the function below the nargs arguments on top and leaves nresults results in their place. */
  public void call(int nargs, int nresults) {
    int functionPosition = stack.size() - nargs - 1;
    Object function = stack.get(functionPosition);
    if (!(function instanceof JavaFunction)) {
      throw new IllegalStateException("attempt to call a non-function value");
    }
    int callerBase = base;
    base = functionPosition + 1;
    try {
      int results = ((JavaFunction) function).invoke(this);
      List<Object> returned = new ArrayList<>(stack.subList(stack.size() - results, stack.size()));
      stack.subList(functionPosition, stack.size()).clear();
      for (int i = 0; i < nresults; i++) {
        stack.add(i < returned.size() ? returned.get(i) : null);
      }
    } finally {
      base = callerBase;
    }
  }
}
