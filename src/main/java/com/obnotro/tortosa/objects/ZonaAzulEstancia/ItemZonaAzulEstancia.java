/*
 * Carries one stay in a zone as a mutable bean: vehicle and plate, entry and exit timestamps,
 * street and city, several BigDecimal totals, charging details kept as text and a list of
 * promotions. Values go in either through the full constructor or through setters after the no-arg
 * constructor, and nothing is computed or checked here. The two constructors differ in one
 * respect: only the no-arg one guarantees a non-null promotions list.
 */
package com.obnotro.tortosa.objects.ZonaAzulEstancia;

import com.obnotro.tortosa.objects.Promocion.InformacionPromocion;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

public class ItemZonaAzulEstancia {

    private int mintId;
	private int mintVehiculoId;
	private String mstrMatricula;
	private Date mdatFechaHoraEntrada;
	private Date mdatFechaHoraSalida;
	private int mintCalleId;
	private String mstrCalleDescripcion;
	private String mstrCiudad;
	/**
	 * Four separate totals, each set on its own; no relation between them, such as euros plus
	 * points matching the total, is enforced here.
	 */
	private BigDecimal mdecTotal;
	private BigDecimal mdecTotalEuros;
	private BigDecimal mdecTotalPuntos;
    private BigDecimal mdecTotalSinDescuento;
    private boolean mblnElectrico;
    /**
     * Consumption and recharge time are stored as preformatted strings, so no unit or numeric
     * value can be read back from them.
     */
    private String mstrConsumo;
    private String mstrTiempoRecarga;
    private ArrayList<InformacionPromocion> mlistPromociones;

	public ItemZonaAzulEstancia() {
		super();
        // Starting with an empty list lets callers add promotions or iterate at once without a
        // null check.
        this.mlistPromociones = new ArrayList<InformacionPromocion>();
	}

    public ItemZonaAzulEstancia(int intId, int intVehiculoId,
            String strMatricula, Date datFechaHoraEntrada,
            Date datFechaHoraSalida, int intCalleId, String strCalleDescripcion, String strCiudad, BigDecimal decTotal, BigDecimal decTotalEuros, BigDecimal decTotalPuntos, BigDecimal decTotalSinDescuento, boolean blnElectrico, 
            String strConsumo, String strTiempoRecarga, ArrayList<InformacionPromocion> listPromociones) {
        super();
        this.mintId = intId;
        this.mintVehiculoId = intVehiculoId;
        this.mstrMatricula = strMatricula;
        this.mdatFechaHoraEntrada = datFechaHoraEntrada;
        this.mdatFechaHoraSalida = datFechaHoraSalida;
        this.mintCalleId = intCalleId;
        this.mstrCalleDescripcion = strCalleDescripcion;
        this.mstrCiudad = strCiudad;
        this.mdecTotal = decTotal;
        this.mdecTotalEuros = decTotalEuros;
        this.mdecTotalPuntos = decTotalPuntos;
        this.mdecTotalSinDescuento = decTotalSinDescuento;
        this.mblnElectrico = blnElectrico;
        this.mstrConsumo = strConsumo;
        this.mstrTiempoRecarga = strTiempoRecarga;
        // The passed list is kept by reference, so a null argument leaves getPromociones returning
        // null and later changes to the caller's list show up here.
        this.mlistPromociones = listPromociones;
    }
	
	public int getId() {
		return mintId;
	}
	
	public void setId(int intId) {
		this.mintId = intId;
	}
	
	public int getVehiculoId() {
		return mintVehiculoId;
	}

	public void setVehiculoId(int intVehiculoId) {
		this.mintVehiculoId = intVehiculoId;
	}

	public String getMatricula() {
		return mstrMatricula;
	}

	public void setMatricula(String strMatricula) {
		this.mstrMatricula = strMatricula;
	}

	public String getCiudad() {
		return mstrCiudad;
	}

	public void setCiudad(String strCiudad) {
		this.mstrCiudad = strCiudad;
	}

	public Date getFechaHoraEntrada() {
		return mdatFechaHoraEntrada;
	}

	public void setFechaHoraEntrada(Date datFechaHoraEntrada) {
		this.mdatFechaHoraEntrada = datFechaHoraEntrada;
	}

	public Date getFechaHoraSalida() {
		return mdatFechaHoraSalida;
	}

	public void setFechaHoraSalida(Date datFechaHoraSalida) {
		this.mdatFechaHoraSalida = datFechaHoraSalida;
	}
	
	public int getCalleId() {
		return mintCalleId;
	}

	public void setCalleId(int intCalleId) {
		this.mintCalleId = intCalleId;
	}

	public String getCalleDescripcion() {
		return mstrCalleDescripcion;
	}

	public void setCalleDescripcion(String calleDescripcion) {
		this.mstrCalleDescripcion = calleDescripcion;
	}
	
	public BigDecimal getTotal() {
		return mdecTotal;
	}

	public void setTotal(BigDecimal decTotal) {
		this.mdecTotal = decTotal;
	}
	
	public BigDecimal getTotalPuntos() {
		return mdecTotalPuntos;
	}

	public void setTotalPuntos(BigDecimal decTotalPuntos) {
		this.mdecTotalPuntos = decTotalPuntos;
	}
	
	public BigDecimal getTotalEuros() {
		return mdecTotalEuros;
	}

	public void setTotalEuros(BigDecimal decTotalEuros) {
		this.mdecTotalEuros = decTotalEuros;
	}
	
	public BigDecimal getTotalSinDescuento() {
		return mdecTotalSinDescuento;
	}

	public void setTotalSinDescuento(BigDecimal decTotalSinDescuento) {
		this.mdecTotalSinDescuento = decTotalSinDescuento;
	}
    
	public boolean isElectrico() {
		return mblnElectrico;
	}

	public void setElectrico(boolean blnElectrico) {
		this.mblnElectrico = blnElectrico;
	}
    
	public String getConsumo() {
		return this.mstrConsumo;
	}

	public void setConsumo(String _consumo) {
		this.mstrConsumo = _consumo;
	}
    
	public String getTiempoRecarga() {
		return this.mstrTiempoRecarga;
	}

	public void setTiempoRecarga(String _tiempoRecarga) {
		this.mstrTiempoRecarga = _tiempoRecarga;
	}
    
    /**
     * Returns the stored list itself, so adding or removing through the result alters this object.
     */
    public ArrayList<InformacionPromocion> getPromociones() {
        return mlistPromociones;
    }

    /**
     * Replaces the list reference outright; passing null undoes the non-null guarantee of the
     * no-arg constructor.
     */
    public void setPromociones(ArrayList<InformacionPromocion> listPromociones) {
        this.mlistPromociones = listPromociones;
    }
	
}
