/* Stand-in for Realm (io.realm); see Realm.java. The accessors of model PreguntaCasa. */
package io.realm;

public interface com_zallalio_casascuidado_models_PreguntaCasaRealmProxyInterface {
    int realmGet$id();
    void realmSet$id(int value);
    int realmGet$visita();
    void realmSet$visita(int value);
    int realmGet$pregunta();
    void realmSet$pregunta(int value);
    int realmGet$casa();
    void realmSet$casa(int value);
    int realmGet$segmento();
    void realmSet$segmento(int value);
    String realmGet$tipo_pregunta();
    void realmSet$tipo_pregunta(String value);
    String realmGet$texto_pregunta();
    void realmSet$texto_pregunta(String value);
    String realmGet$observaciones();
    void realmSet$observaciones(String value);
    String realmGet$texto_respuesta();
    void realmSet$texto_respuesta(String value);
    boolean realmGet$contestada();
    void realmSet$contestada(boolean value);
    boolean realmGet$enviada();
    void realmSet$enviada(boolean value);
    java.util.Date realmGet$fecha_registro();
    void realmSet$fecha_registro(java.util.Date value);
    boolean realmGet$mensual();
    void realmSet$mensual(boolean value);
    boolean realmGet$bimensual();
    void realmSet$bimensual(boolean value);
}
