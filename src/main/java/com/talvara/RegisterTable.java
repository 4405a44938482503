/*
 * Tracks register use for the current scope as two maps, register number to node and node to
 * register, plus value and fixed arrays sized by allocate. push saves the whole state in a
 * RegisterTableSnapshot and starts an empty scope. pop restores the most recent snapshot and does
 * nothing when none is saved. Until allocate runs, size is -1 and values is null, so fixRegister
 * and assignRegister reject any non-negative register.
 */
package com.talvara;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class RegisterTable {
  private static Logger2 log = LogFactory2.getLog(RegisterTable.class);

  private Stack scopeStack = new Stack();

  protected Map registers = new HashMap();
  protected Map registerIndex = new HashMap();
  private Node[] values = null;
  private boolean[] fixed = null;
  private int size = -1;

  public RegisterTable() {}

  /**
   * If the register already held a node, that node's reverse entry stays in registerIndex. If the
   * same node is put at two registers, registerIndex keeps only the later one.
   */
  public void put(int r, Node v) {
    Integer k = new Integer(r);

    registers.put(k, v);
    registerIndex.put(v, k);
  }

  public Node get(int r) {
    Integer k = new Integer(r);

    return (Node) registers.get(k);
  }

  public boolean contains(Node v) {
    return registerIndex.containsKey(v);
  }

  /**
   * Moves n1's register to n2 in both maps. Nothing changes when n1 is not tracked.
   */
  public void replace(Node n1, Node n2) {
    Object k = registerIndex.get(n1);

    if (k == null) return;

    registerIndex.remove(n1);
    registerIndex.put(n2, k);
    registers.put(k, n2);
  }

  public void remove(int r) {
    Integer k = new Integer(r);
    Object v = registers.get(k);

    if (v != null) registerIndex.remove(v);
    registers.remove(k);
  }

  public void push() {
    scopeStack.push(new RegisterTableSnapshot(registers, registerIndex, values, fixed, size));

    registers = new HashMap();
    registerIndex = new HashMap();
    values = null;
    fixed = null;
    size = -1;
  }

  public void pop() {
    RegisterTableSnapshot frame = null;

    if (scopeStack.size() > 0) {
      frame = (RegisterTableSnapshot)scopeStack.pop();

      registers = frame.registers;
      registerIndex = frame.registerIndex;
      values = frame.values;
      fixed = frame.fixed;
      size = frame.size;
    }
  }

  public void allocate(int size) {
    this.size = size;

    this.values = new Node[size];
    this.fixed = new boolean[size];
  }

  public boolean fixRegister(int reg, String param) {
    return doAssign(reg, param, true);
  }

  public boolean assignRegister(int reg, String param) {
    return doAssign(reg, param, false);
  }

  /**
   * Valid registers run from 1 to size - 1, so with size 4 they are 1, 2 and 3. Register 0 and any
   * register with size -1 are invalid.
   */
  public boolean isValidRegister(int reg) {
    if (reg <= 0 || reg >= size) return false;

    return true;
  }

  /**
   * Rejects reg >= size with a warning. registers gets the ConstantString, while values and fixed
   * get a GetVariableNode over it. registerIndex is not updated, so contains does not see this
   * entry. Register 0 is accepted here although isValidRegister rejects it.
   */
  private boolean doAssign(int reg, String param, boolean isFixed) {
    if (reg >= size) {
      log.warn(new StringBuffer("Attempt to fix a register outisde of defined range:").append(
          reg).append(":").append(param).toString());

      return false;
    }

    ConstantString ref = new ConstantString(param);

    this.values[reg] = new GetVariableNode(ref);
    this.fixed[reg] = isFixed;

    registers.put(new Integer(reg), ref);

    return true;
  }
}
