/*
 * Realm model of one survey entry, keyed by its encuesta number, with a required name, an optional
 * title and description, a yes/no option and the number of the house it belongs to.
 */
package com.zallalio.casascuidado.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Encuestas extends RealmObject {

    @PrimaryKey
    private int     encuesta;
    @Required
    private String  nombre_encuesta;
    private String  titulo;
    private String  descripcion;
    /**
     * Boxed Boolean, so null can be stored besides true and false.
     */
    private Boolean opcion;
    /**
     * A plain house number rather than a Realm link to Casa, so nothing checks that the house
     * exists.
     */
    private int     casa;


    public Encuestas() {
    }

    public Encuestas(int encuesta, String preguntaNombreEnc, String tituloEnc, String desciEnc, Boolean opcin, int casa) {
        setEncuesta (encuesta);
        setNombre_encuesta (preguntaNombreEnc);
        setTitulo (tituloEnc);
        setDescripcion (desciEnc);
        setOpcion (opcin);
        setCasa (casa);
    }

    public int getEncuesta() {
        return encuesta;
    }

    public String getNombre_encuesta() {
        return nombre_encuesta;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public Boolean getOpcion() {
        return opcion;
    }

    public int getCasa() {
        return casa;
    }

    public void setEncuesta(int encuesta) {
        this.encuesta = encuesta;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setOpcion(Boolean opcion) {
        this.opcion = opcion;
    }

    public void setNombre_encuesta(String nombre_encuesta) {
        this.nombre_encuesta = nombre_encuesta;
    }

    public void setCasa(int casa) {
        this.casa = casa;
    }
}
