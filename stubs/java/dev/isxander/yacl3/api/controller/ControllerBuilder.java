// Stand-in for YetAnotherConfigLib v3's ControllerBuilder (not served by any registry here).
package dev.isxander.yacl3.api.controller;

public interface ControllerBuilder<T> {
}
