// Stand-in for android.content.pm.PersonaInfo of the Samsung framework: one Knox persona
// (container). Only used as the element type of PersonaManager.getPersonas().
package android.content.pm;

public class PersonaInfo {
}
