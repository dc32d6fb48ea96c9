package app.browser2;

import androidx.lifecycle.b0_2;
import androidx.lifecycle.u0_2;

public final class ClassViewModel extends u0_2 {
  public final b0_2 classId = new b0_2("Class101");
  public final b0_2 url = new b0_2();
  public final b0_2 reloadUrl = new b0_2();
  public final b0_2 isBlankScreen = new b0_2(false);
  public final b0_2 isClassActive = new b0_2(false);
  public final b0_2 actionEvent = new b0_2();
  public final b0_2 clearEvent = new b0_2();
}
