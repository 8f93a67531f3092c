/*
 * Represents a Realm record keyed by id for one visita to a casa. It holds start, end, sent and
 * cancelled timestamps as strings, the visit's latitude and longitude, and the flags terminada,
 * cancelada, enviada, hay_comentarios, mensual, bimensual and finalizado_forzado. It also keeps an
 * ultimo_cambio string, observaciones, and two further ints, id_db and user_id. The
 * nineteen-argument constructor sets each field through its setter in declaration order. Every
 * public accessor delegates to a realmGet$ or realmSet$ interface method that reads or assigns the
 * backing field with no checks. The class enforces no relation between the flags and the dates, so
 * callers must keep them consistent.
 */
package com.zallalio.casascuidado.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_zallalio_casascuidado_models_VisitasCasasRealmProxyInterface;

public class VisitasCasas extends RealmObject implements com_zallalio_casascuidado_models_VisitasCasasRealmProxyInterface {

    /**
     * Realm primary key. It is separate from id_db, which is an ordinary int column with no
     * uniqueness rule in this class.
     */
    @PrimaryKey
    private int id;
    private int casa;
    /**
     * Dates are kept as String, so no format is enforced here. Sorting or comparing them depends
     * on the text format writers use, and any of the four may be null.
     */
    private String fecha_visita_inicio;
    private String fecha_visita_fin;
    private String fecha_enviada;
    private String fecha_cancelada;
    /**
     * Coordinates are raw doubles with no range check. An instance built with the no-argument
     * constructor holds 0.0 for both until they are set.
     */
    private double lat_visita;
    private double long_visita;
    /**
     * Each flag is independent. Setting cancelada does not clear terminada or fill
     * fecha_cancelada, and setting enviada does not fill fecha_enviada.
     */
    private boolean terminada;
    private boolean cancelada;
    private boolean enviada;
    private boolean hay_comentarios;
    private boolean mensual;
    private boolean bimensual;
    private boolean finalizado_forzado;
    /**
     * ultimo_cambio is free text like the date fields above, and no setter here updates it when
     * another property changes.
     */
    private String ultimo_cambio;
    private String observaciones;
    /**
     * id_db and user_id are plain ints that stay 0 when never set.
     */
    private int id_db;
    private int user_id;

    /**
     * Realm needs this to create instances itself. Every field stays at its Java default until a
     * setter runs.
     */
    public VisitasCasas(){
    }

    /**
     * Arguments are positional and many share a type: seven booleans in a row from terminada to
     * finalizado_forzado, and four Strings from fecha_visita_inicio to fecha_cancelada. A swapped
     * argument compiles and silently lands in the wrong field. For example, passing true, false in
     * the terminada, cancelada slots gives terminada true and cancelada false; reversing them
     * stores the opposite state.
     */
    public VisitasCasas(int id, int casa, String fecha_visita_inicio, String fecha_visita_fin,
                        String fecha_enviada, String fecha_cancelada,  double lat_visita,
                        double long_visita, boolean terminada, boolean cancelada, boolean enviada,
                        boolean hay_comentarios, boolean mensual, boolean bimensual,
                        boolean finalizado_forzado, String ultimo_cambio, String observaciones,
                        int id_db, int user_id) {
        setId(id);
        setCasa(casa);
        setFecha_visita_inicio(fecha_visita_inicio);
        setFecha_visita_fin(fecha_visita_fin);
        setFecha_enviada(fecha_enviada);
        setFecha_cancelada(fecha_cancelada);
        setLat_visita(lat_visita);
        setLong_visita(long_visita);
        setTerminada(terminada);
        setCancelada(cancelada);
        setEnviada(enviada);
        setHay_comentarios(hay_comentarios);
        setMensual(mensual);
        setBimensual(bimensual);
        setFinalizado_forzado(finalizado_forzado);
        setUltimo_cambio(ultimo_cambio);
        setObservaciones(observaciones);
        setId_db(id_db);
        setUser_id(user_id);
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public int getCasa() {
        return realmGet$casa();
    }

    public void setCasa(int casa) {
        realmSet$casa(casa);
    }

    public String getFecha_visita_inicio() {
        return realmGet$fecha_visita_inicio();
    }

    public void setFecha_visita_inicio(String fecha_visita_inicio) {
        realmSet$fecha_visita_inicio(fecha_visita_inicio);
    }

    public String getFecha_visita_fin() {
        return realmGet$fecha_visita_fin();
    }

    public void setFecha_visita_fin(String fecha_visita_fin) {
        realmSet$fecha_visita_fin(fecha_visita_fin);
    }

    public String getFecha_enviada() {
        return realmGet$fecha_enviada();
    }

    public void setFecha_enviada(String fecha_enviada) {
        realmSet$fecha_enviada(fecha_enviada);
    }

    public String getFecha_cancelada() {
        return realmGet$fecha_cancelada();
    }

    public void setFecha_cancelada(String fecha_cancelada) {
        realmSet$fecha_cancelada(fecha_cancelada);
    }

    public double getLat_visita() {
        return realmGet$lat_visita();
    }

    public void setLat_visita(double lat_visita) {
        realmSet$lat_visita(lat_visita);
    }

    public double getLong_visita() {
        return realmGet$long_visita();
    }

    public void setLong_visita(double long_visita) {
        realmSet$long_visita(long_visita);
    }

    /**
     * Reads terminada alone, without looking at cancelada or finalizado_forzado, so more than one
     * of these can be true for the same visit.
     */
    public boolean isTerminada() {
        return realmGet$terminada();
    }

    public void setTerminada(boolean terminada) {
        realmSet$terminada(terminada);
    }

    public boolean isCancelada() {
        return realmGet$cancelada();
    }

    public void setCancelada(boolean cancelada) {
        realmSet$cancelada(cancelada);
    }

    public boolean isEnviada() {
        return realmGet$enviada();
    }

    public void setEnviada(boolean enviada) {
        realmSet$enviada(enviada);
    }

    public boolean isHay_comentarios() {
        return realmGet$hay_comentarios();
    }

    public void setHay_comentarios(boolean hay_comentarios) {
        realmSet$hay_comentarios(hay_comentarios);
    }

    public boolean isMensual() {
        return realmGet$mensual();
    }

    public void setMensual(boolean mensual) {
        realmSet$mensual(mensual);
    }

    public boolean isBimensual() {
        return realmGet$bimensual();
    }

    public void setBimensual(boolean bimensual) {
        realmSet$bimensual(bimensual);
    }

    public boolean isFinalizado_forzado() {
        return realmGet$finalizado_forzado();
    }

    public void setFinalizado_forzado(boolean finalizado_forzado) {
        realmSet$finalizado_forzado(finalizado_forzado);
    }

    public String getUltimo_cambio() {
        return realmGet$ultimo_cambio();
    }

    public void setUltimo_cambio(String ultimo_cambio) {
        realmSet$ultimo_cambio(ultimo_cambio);
    }

    public String getObservaciones() {
        return realmGet$observaciones();
    }

    public void setObservaciones(String observaciones) {
        realmSet$observaciones(observaciones);
    }

    /**
     * Returns id_db, which is kept apart from the primary key id; no code here copies one into the
     * other.
     */
    public int getId_db() {
        return realmGet$id_db();
    }

    public void setId_db(int id_db) {
        realmSet$id_db(id_db);
    }

    public int getUser_id() {
        return realmGet$user_id();
    }

    public void setUser_id(int user_id) {
        realmSet$user_id(user_id);
    }

    /**
     * From here to the end, each interface method returns or assigns its backing field directly,
     * with no validation or conversion. All the public getters and setters above route through
     * these, so changing one affects both accessor paths for that property.
     */
    @Override
    public boolean realmGet$bimensual() {
        return bimensual;
    }

    @Override
    public boolean realmGet$cancelada() {
        return cancelada;
    }

    @Override
    public int realmGet$casa() {
        return casa;
    }

    @Override
    public boolean realmGet$enviada() {
        return enviada;
    }

    @Override
    public String realmGet$fecha_cancelada() {
        return fecha_cancelada;
    }

    @Override
    public String realmGet$fecha_enviada() {
        return fecha_enviada;
    }

    @Override
    public String realmGet$fecha_visita_fin() {
        return fecha_visita_fin;
    }

    @Override
    public String realmGet$fecha_visita_inicio() {
        return fecha_visita_inicio;
    }

    @Override
    public boolean realmGet$finalizado_forzado() {
        return finalizado_forzado;
    }

    @Override
    public boolean realmGet$hay_comentarios() {
        return hay_comentarios;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$id_db() {
        return id_db;
    }

    @Override
    public double realmGet$lat_visita() {
        return lat_visita;
    }

    @Override
    public double realmGet$long_visita() {
        return long_visita;
    }

    @Override
    public boolean realmGet$mensual() {
        return mensual;
    }

    @Override
    public String realmGet$observaciones() {
        return observaciones;
    }

    @Override
    public boolean realmGet$terminada() {
        return terminada;
    }

    @Override
    public String realmGet$ultimo_cambio() {
        return ultimo_cambio;
    }

    @Override
    public int realmGet$user_id() {
        return user_id;
    }

    @Override
    public void realmSet$bimensual(boolean value) {
        bimensual = value;
    }

    @Override
    public void realmSet$cancelada(boolean value) {
        cancelada = value;
    }

    @Override
    public void realmSet$casa(int value) {
        casa = value;
    }

    @Override
    public void realmSet$enviada(boolean value) {
        enviada = value;
    }

    @Override
    public void realmSet$fecha_cancelada(String value) {
        fecha_cancelada = value;
    }

    @Override
    public void realmSet$fecha_enviada(String value) {
        fecha_enviada = value;
    }

    @Override
    public void realmSet$fecha_visita_fin(String value) {
        fecha_visita_fin = value;
    }

    @Override
    public void realmSet$fecha_visita_inicio(String value) {
        fecha_visita_inicio = value;
    }

    @Override
    public void realmSet$finalizado_forzado(boolean value) {
        finalizado_forzado = value;
    }

    @Override
    public void realmSet$hay_comentarios(boolean value) {
        hay_comentarios = value;
    }

    @Override
    public void realmSet$id(int value) {
        id = value;
    }

    @Override
    public void realmSet$id_db(int value) {
        id_db = value;
    }

    @Override
    public void realmSet$lat_visita(double value) {
        lat_visita = value;
    }

    @Override
    public void realmSet$long_visita(double value) {
        long_visita = value;
    }

    @Override
    public void realmSet$mensual(boolean value) {
        mensual = value;
    }

    @Override
    public void realmSet$observaciones(String value) {
        observaciones = value;
    }

    @Override
    public void realmSet$terminada(boolean value) {
        terminada = value;
    }

    @Override
    public void realmSet$ultimo_cambio(String value) {
        ultimo_cambio = value;
    }

    @Override
    public void realmSet$user_id(int value) {
        user_id = value;
    }
}
