/*
 * Model objects that expose a boxed Long identifier through a getter and setter.
 */
package bs.core.model;

public interface Pojo {
  public Long getId();
  public void setId(Long id);
}
