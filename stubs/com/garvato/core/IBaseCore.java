// Stand-in for the host app's IBaseCore: the marker of core interfaces.
package com.garvato.core;

public interface IBaseCore {
}
